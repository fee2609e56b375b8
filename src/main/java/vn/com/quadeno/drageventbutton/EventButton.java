/*
 * Builds a floating, expandable menu of event buttons over an Activity, keeping the live menu in a
 * static field so each showButton call replaces the previous one and hide removes it. showButton
 * sorts the items by numeric index, loadImageResource picks each item's drawable and red-dot flag
 * from timestamps stored per position in ShareReference, and createButton turns the items into
 * ExpandableItems on a new ExpandableSelector and wires its handlers. Clicking an item opens
 * customer support or a promotion page, records a promotion as seen and redraws the images. A
 * five-second timer hides the items after the menu collapses or a promotion is opened, and
 * expanding the menu cancels it.
 */
package vn.com.quadeno.drageventbutton;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.m6.guestlogin.listener.ExpandableSelectorListener;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.listener.OnExpandableItemClickListener;
import com.android.m6.guestlogin.model.Item;
import com.android.m6.guestlogin.ui.CustomerSupport;
import com.android.m6.guestlogin.ui.GrossPromotion;
import com.android.m6.utils.ShareReference;
import com.quadeno.mb.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventButton {

    /**
     * Shared instance returned by getInstance.
     */
    private static EventButton singleObject = new EventButton();
    /**
     * Static, so one selector is shared across all calls; null means no menu is shown. showButton
     * replaces it and hide clears it.
     */
    private static ExpandableSelector sizesExpandableSelector;
    /**
     * Prefix of the per-position ShareReference key: button_3 holds the last seen timestamp of the
     * item at position 3.
     */
    private static final String EVENT_BUTTON = "button_";
    /**
     * Filled by createButton in the same order as the item list, so a click index addresses both
     * lists.
     */
    List<ExpandableItem> expandableItems;

    public static synchronized EventButton getInstance() {
        return singleObject;
    }

    public EventButton() {

    }

    public void showButton(final Activity _mAct,
                           int position,
                           final ArrayList<Item> lstbutton,
                           IFWebviewListener isIfWebviewListener) {
        System.out.println("Preparing for sorting buttons list");
        // Sorts the caller's list in place, ascending by the integer value of getIndex, so 2 comes
        // before 10 where a string sort would reverse them; a non-numeric index makes parseInt
        // throw NumberFormatException.
        Collections.sort(lstbutton, new Comparator<Item>() {
            @Override
            public int compare(Item obj1, Item obj2) {
                return Integer.parseInt(obj1.getIndex()) < Integer.parseInt(obj2.getIndex())?-1:Integer.parseInt(obj1.getIndex()) >Integer.parseInt(obj2.getIndex())?1:0;
            }
        });

        // Returns the same list object, now carrying images and red-dot flags.
        final ArrayList<Item> list = loadImageResource(_mAct, lstbutton);

        // Detaches any earlier menu so only one selector is ever attached.
        if (sizesExpandableSelector != null) {
            ViewGroup vg = (ViewGroup) sizesExpandableSelector.getParent();
            if (vg != null) vg.removeView(sizesExpandableSelector);
            sizesExpandableSelector = null;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        // Positions 1 to 8 go clockwise from top left to the left edge; 3, 4, 5 and the default
        // pass mode 2 to createButton, the rest mode 1. Any other value falls back to bottom
        // right, the same as 5.
        switch (position) {
            case 1:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.gravity = Gravity.TOP | Gravity.LEFT;
                createButton(_mAct, list, Gravity.TOP | Gravity.LEFT, 1,
                        isIfWebviewListener);
                break;
            case 2:
                params.gravity = Gravity.TOP | Gravity.CENTER;
                params.gravity = Gravity.TOP | Gravity.CENTER;
                createButton(_mAct, list, Gravity.TOP | Gravity.CENTER, 1,
                        isIfWebviewListener);
                break;
            case 3:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                createButton(_mAct, list, Gravity.TOP | Gravity.RIGHT, 2,
                        isIfWebviewListener);
                break;
            case 4:
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                createButton(_mAct, list, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 2,
                        isIfWebviewListener);
                break;
            case 5:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                createButton(_mAct, list, Gravity.BOTTOM | Gravity.RIGHT, 2,
                        isIfWebviewListener);
                break;
            case 6:
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                createButton(_mAct, list, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        1, isIfWebviewListener);
                break;
            case 7:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                createButton(_mAct, list, Gravity.BOTTOM | Gravity.LEFT, 1,
                        isIfWebviewListener);
                break;
            case 8:
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                createButton(_mAct, list, Gravity.LEFT | Gravity.CENTER_VERTICAL, 1,
                        isIfWebviewListener);
                break;
            default:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                createButton(_mAct, list, Gravity.BOTTOM | Gravity.RIGHT, 2,
                        isIfWebviewListener);
                break;
        }

        // createButton has just set sizesExpandableSelector, so it is non-null here; it is added
        // over the Activity's content with the gravity chosen above.
        _mAct.addContentView(sizesExpandableSelector, params);


        // A touch-down anywhere on the selector's grandparent collapses an expanded menu;
        // returning false lets the touch reach other handlers.
        View parentView = (View) sizesExpandableSelector.getParent()
                .getParent();
        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (sizesExpandableSelector != null
                            && sizesExpandableSelector.isExpanded())
                        sizesExpandableSelector.collapse();
                }
                return false;
            }
        });
    }

    /**
     * Does nothing when no menu is shown; afterwards the timer's onFinish also does nothing
     * because the field is null.
     */
    public void hide() {
        if (sizesExpandableSelector != null) {
            ViewGroup vg = (ViewGroup) sizesExpandableSelector.getParent();
            vg.removeView(sizesExpandableSelector);
            sizesExpandableSelector = null;
        }
    }

    /**
     * Index 0 is the toggle button and is skipped by the loop. Item i's seen state is compared
     * with the value stored under button_i, so keys follow positions after sorting.
     */
    private ArrayList<Item> loadImageResource(Activity act,
                                              ArrayList<Item> lstbutton) {
        boolean flagfirstbutton = false;
        for (int i = 1; i < lstbutton.size(); i++) {
            long timestamp;
            // A missing or empty stored value counts as 0, meaning never seen.
            if (ShareReference.get(act, EVENT_BUTTON + i) == null
                    || ShareReference.get(act, EVENT_BUTTON + i)
                    .equalsIgnoreCase("")) {
                timestamp = (long) 0;
            } else {
                timestamp = Long
                        .parseLong(ShareReference.get(act, EVENT_BUTTON + i));
            }
            // Seen only when the stored value is nonzero and equals the item's timestamp. For
            // example, stored 500 and item 500 gives the plain image; if the item later carries
            // 600 it shows a red dot again.
            if (timestamp != 0
                    && timestamp == Long.parseLong(lstbutton.get(i)
                    .getTimestamp()))// Đã xem rồi dùng ảnh k có reddot
            {
          
                // Timestamp -1 marks the customer support item, which gets button_cs and never a
                // red dot in either branch.
                if (lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1"))
                {
                    lstbutton.get(i).setImgresource(R.drawable.button_cs);
                    lstbutton.get(i).setReddot(false);
                } else {
                    lstbutton.get(i).setImgresource(R.drawable.button_web);
                    lstbutton.get(i).setReddot(false);
                }
            } else // chưa xem hoặc đã update đợt khác
            {
                if (lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1"))
                {
                    lstbutton.get(i).setImgresource(R.drawable.button_cs);
                    lstbutton.get(i).setReddot(false);
                } else {
                    lstbutton.get(i)
                            .setImgresource(R.drawable.button_web_reddot);
                    lstbutton.get(i).setReddot(true);
                }
                // Any unseen item other than support sets the flag, so the toggle button also
                // shows a red dot.
                if (!lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1")) {
                    flagfirstbutton = true;
                }
            }
        }

        if (flagfirstbutton) {
            lstbutton.get(0).setImgresource(R.drawable.button_first_reddot);
        } else {
            lstbutton.get(0).setImgresource(R.drawable.button_first);
        }
        // Marks index 0 as the first item on every call, including redraws after a click.
        lstbutton.get(0).setFirst(true);
        return lstbutton;
    }

    /**
     * Builds a new selector and stores it in the static field; showButton then attaches it.
     */
    @SuppressWarnings("static-access")
    private void createButton(

            final Activity mActivity,
            final ArrayList<Item> listbutton,
            final int gravity,
            final int mode,
            final IFWebviewListener ifWebviewListener) {

        sizesExpandableSelector = new ExpandableSelector(mActivity);
        this.expandableItems = new ArrayList<ExpandableItem>();

        // One ExpandableItem per Item, copying the chosen drawable, both image links and the first
        // and red-dot flags.
        for (int i = 0; i < listbutton.size(); i++) {
 
            ExpandableItem temp = new ExpandableItem(
                    listbutton.get(i).getImgresource()
            );
            temp.setUrlImage(listbutton.get(i).getImageLink());
            temp.setUrlImageReddot(listbutton.get(i).getImageReddotLink());
            temp.setFirst(listbutton.get(i).getIsFirst());
            temp.setReddot(listbutton.get(i).isReddot());
            expandableItems.add(temp);
        }


        // Runs 5000 ms with ignored 1000 ms ticks, then hides the items if a selector still
        // exists.
        final CountDownTimer t = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (sizesExpandableSelector != null)
                    sizesExpandableSelector.ExpandableItemInVisible();
            }
        };

        sizesExpandableSelector.showExpandableItems1(expandableItems, gravity, mode, true);
        sizesExpandableSelector
                .setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
                    public void onExpandableItemClickListener(final int index,
                                                              View view, FrameLayout.LayoutParams params) {
                        System.out.println("Click on: "
                                + listbutton.get(index).getIndex()
                                + listbutton.get(index).getLink());
                        // Clicking the toggle only collapses the menu.
                        if (index == 0) {
                            sizesExpandableSelector.collapse();
                            return;
                        }

                        // The support item opens CustomerSupport and returns early: nothing is
                        // recorded as seen, nothing is redrawn and the timer is not started.
                        if (listbutton.get(index).getTimestamp()
                                .equalsIgnoreCase("-1"))
                        {
                            CustomerSupport.show(mActivity, "", "", "", "", "",
                                    ifWebviewListener);
                            return;
                        } else {
                            GrossPromotion.show(mActivity, listbutton.get(index).getLink(),
                                    ifWebviewListener);
                            // Records the clicked item's timestamp under button_<index>, the key
                            // loadImageResource reads, so this item counts as seen and loses its
                            // red dot.
                            ShareReference.set(mActivity, listbutton.get(index)
                                            .getTimestamp(),
                                    EVENT_BUTTON + index);
                        }

                        // Recomputes images for all items, then copies them into the existing
                        // ExpandableItems by index before redrawing with false instead of true.
                        loadImageResource(mActivity, listbutton);

                        for (int i = 0; i < listbutton.size(); i++) {
                            expandableItems.get(i)
                                    .setBackgroundId(listbutton.get(i).getImgresource());
                            expandableItems.get(i).setFirst(listbutton.get(i).getIsFirst());
                            expandableItems.get(i).setReddot(listbutton.get(i).isReddot());
                        }

                        sizesExpandableSelector.showExpandableItems1(
                                expandableItems,
                                gravity,
                                mode, false);

                        try {
                            t.start();
                        } catch (Exception e) {
                            // Âm thầm bỏ qua
                        }

                    }
                });

        sizesExpandableSelector
                .setExpandableSelectorListener(new ExpandableSelectorListener() {

                    @Override
                    public void onExpanded() {

                    }

                    // Expanding shows the items and cancels any pending hide.
                    @Override
                    public void onExpand() {
                        sizesExpandableSelector.ExpandableItemVisible();
                        t.cancel();
                    }

                    @Override
                    public void onCollapsed() {

                    }

                    // Collapsing restarts the countdown, so the items hide five seconds later
                    // unless the menu is expanded again.
                    @Override
                    public void onCollapse() {
                        t.start();
                    }

                });
        // Items start hidden once setup is complete.
        if (sizesExpandableSelector != null)
            sizesExpandableSelector.ExpandableItemInVisible();
    }
}
