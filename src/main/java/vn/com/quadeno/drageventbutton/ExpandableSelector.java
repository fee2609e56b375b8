package vn.com.quadeno.drageventbutton;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.m6.guestlogin.listener.ExpandableSelectorListener;
import com.android.m6.guestlogin.listener.OnExpandableItemClickListener;

import java.util.List;

/**
 * A row of round buttons at one corner or edge of the screen. The first button opens and closes
 * the row; the others show while it is open. Mode 1 lays the row out towards the right, mode 2
 * towards the left. Clicks on the open row go to the item click listener.
 */
public class ExpandableSelector extends FrameLayout {
    private final int size;
    private boolean expanded;
    private OnExpandableItemClickListener itemClickListener;
    private ExpandableSelectorListener selectorListener;

    public ExpandableSelector(Activity activity) {
        super(activity);
        size = (int) (48 * activity.getResources().getDisplayMetrics().density);
    }

    public void showExpandableItems1(List<ExpandableItem> items, int gravity, int mode, boolean firstTime) {
        removeAllViews();
        if (firstTime) {
            expanded = false;
        }
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            ImageView button = new ImageView(getContext());
            button.setImageResource(items.get(i).backgroundId);
            final LayoutParams params = new LayoutParams(size, size, gravity);
            if (mode == 2) {
                params.rightMargin = i * size;
            } else {
                params.leftMargin = i * size;
            }
            button.setOnClickListener(v -> {
                if (!expanded && index == 0) {
                    expand();
                } else if (itemClickListener != null) {
                    itemClickListener.onExpandableItemClickListener(index, v, params);
                }
            });
            button.setVisibility(i == 0 || expanded ? View.VISIBLE : View.GONE);
            addView(button, params);
        }
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        selectorListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (selectorListener != null) {
            selectorListener.onExpand();
        }
        expanded = true;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (selectorListener != null) {
            selectorListener.onExpanded();
        }
    }

    public void collapse() {
        if (selectorListener != null) {
            selectorListener.onCollapse();
        }
        expanded = false;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
        if (selectorListener != null) {
            selectorListener.onCollapsed();
        }
    }

    /** Shows the buttons at full strength. */
    public void ExpandableItemVisible() {
        setAlpha(1f);
    }

    /** Dims the buttons while they are idle. */
    public void ExpandableItemInVisible() {
        setAlpha(0.5f);
    }
}
