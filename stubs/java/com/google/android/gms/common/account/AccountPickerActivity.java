// Stand-in for Google Play services' account chooser screen. It has no UI: it answers at once with the
// selected account if it is on the device, else the first device account of an allowed type and list
// (AccountManager.KEY_ACCOUNT_NAME / KEY_ACCOUNT_TYPE), or RESULT_CANCELED when there is none.
package com.google.android.gms.common.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public class AccountPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Account selected = request.getParcelableExtra("selectedAccount");
        List<Account> allowed = request.getParcelableArrayListExtra("allowableAccounts");
        String[] types = request.getStringArrayExtra("allowableAccountTypes");
        Account chosen = null;
        for (Account account : AccountManager.get(getApplicationContext()).getAccounts()) {
            if ((types != null && !Arrays.asList(types).contains(account.type))
                    || (allowed != null && !allowed.contains(account))) {
                continue;
            }
            if (chosen == null || account.equals(selected)) {
                chosen = account;
            }
        }
        if (chosen == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, chosen.name)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, chosen.type));
        }
        finish();
    }
}
