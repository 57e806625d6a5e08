/*
 * A RelativeLayout that inflates its own children from a layout resource and keeps references to
 * them. Every click goes through one onClick, which dispatches to whichever listener is set. On
 * the right side, showNextText and showNextIcon each hide the other action and the menu. The menu
 * button appears through either setTextMenu or setOnMenuClickListener. Listeners may be null, and
 * a click with no listener set does nothing.
 */
package com.JalnoLia.PhotoCollage.Editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JalnoLia.PhotoCollage.Editor.R;

/**
 * The screens' top bar: a back button on the left, the title, and on the right either a next
 * action (text or icon) or a menu button. The next action and the menu show once asked for.
 */
public class ToolbarView extends RelativeLayout implements View.OnClickListener {
    private final TextView tvBack;
    private final TextView tvTitle;
    private final TextView tvNext;
    private final ImageView imgNext;
    private final TextView tvMenu;
    private OnBackClickListener onBackClickListener;
    private OnMenuClickListener onMenuClickListener;
    private ToolbarActionListener toolbarActionListener;

    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface OnMenuClickListener {
        void onMenuClick();
    }

    public interface ToolbarActionListener {
        void onNextClicked();
    }

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the inflated children under this view, so the findViewById calls
        // that follow can find them at once.
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);
        tvBack = findViewById(R.id.tvToolbarBack);
        tvTitle = findViewById(R.id.tvToolbarTitle);
        tvNext = findViewById(R.id.tvToolbarNext);
        imgNext = findViewById(R.id.imgToolbarNext);
        tvMenu = findViewById(R.id.tvToolbarMenu);
        // This view is the single listener for all four buttons, and onClick tells them apart by
        // identity.
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        tvMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tvBack) {
            if (onBackClickListener != null) onBackClickListener.onBackClick();
        } else if (v == tvMenu) {
            if (onMenuClickListener != null) onMenuClickListener.onMenuClick();
        } else if (toolbarActionListener != null) {
            toolbarActionListener.onNextClicked();
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleColor(int color) {
        tvTitle.setTextColor(color);
    }

    /** The back button's text (an icon glyph). */
    public void setTextBack(String text) {
        tvBack.setText(text);
    }

    public void showBackButton() {
        tvBack.setVisibility(VISIBLE);
    }

    public void setNextText(String text) {
        tvNext.setText(text);
    }

    /**
     * Hiding the icon and the menu leaves exactly one right-hand action visible; showNextIcon does
     * the reverse.
     */
    public void showNextText() {
        imgNext.setVisibility(GONE);
        tvMenu.setVisibility(GONE);
        tvNext.setVisibility(VISIBLE);
    }

    public void showNextIcon() {
        tvNext.setVisibility(GONE);
        tvMenu.setVisibility(GONE);
        imgNext.setVisibility(VISIBLE);
    }

    public void setNextIcon(int drawableRes) {
        imgNext.setImageResource(drawableRes);
    }

    /** The menu button's text; shows the menu button. */
    public void setTextMenu(String text) {
        // Calling showNextText or showNextIcon after this hides the menu again, so the order of
        // calls decides what shows.
        tvMenu.setText(text);
        tvMenu.setVisibility(VISIBLE);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
    }

    /** Shows the menu button, which then calls the listener. */
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        onMenuClickListener = listener;
        // Setting the listener also reveals the button. A later showNextText or showNextIcon hides
        // it again.
        tvMenu.setVisibility(VISIBLE);
    }

    public void setToolbarActionListener(ToolbarActionListener listener) {
        toolbarActionListener = listener;
    }
}
