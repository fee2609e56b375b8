// Stand-in for the AIHelp support-chat SDK (net.aihelp.init.AIHelpSupport), an outside service. It keeps what it is
// given and records each screen it is asked to show, as "conversation", "faq:all", "faq:<id>" and so on.
package net.aihelp.init;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.OperationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

/**
 * Each show method in this stub only appends a line to shown and opens no screen, and the FAQ
 * methods ignore their FaqConfig argument, unlike the AIHelp SDK, which opens its support screens
 * and applies that config.
 */
public class AIHelpSupport {
    public static final List<String> shown = new ArrayList<>();
    public static String appKey, domain, appId, language;
    public static UserConfig user;
    public static boolean logging;

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void init(Context context, String appKey, String domain, String appId, String language) {
        AIHelpSupport.appKey = appKey;
        AIHelpSupport.domain = domain;
        AIHelpSupport.appId = appId;
        AIHelpSupport.language = language;
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        if (appKey != null && domain != null && appId != null) {
            callback.onAIHelpInitialized();
        }
    }

    public static void updateUserInfo(UserConfig config) {
        user = config;
    }

    public static void showConversation(ConversationConfig config) {
        shown.add("conversation:" + config.getConversationIntent());
    }

    public static void showAllFAQSections(FaqConfig config) {
        shown.add("faq:all");
    }

    public static void showFAQSection(String sectionId, FaqConfig config) {
        shown.add("faq-section:" + sectionId);
    }

    public static void showSingleFAQ(String faqId, FaqConfig config) {
        shown.add("faq:" + faqId);
    }

    public static void showOperation(OperationConfig config) {
        shown.add("operation:" + config.getConversationTitle());
    }
}
