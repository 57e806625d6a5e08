package lib.emoji.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.devlibs.emoticon.Helper.EmojiconEditText;

/**
 * Stands in for the maker's emoji keyboard library (not served). setUp makes the emoji button
 * toggle a grid of emoji over the lower half of the root view, in place of the soft keyboard; a
 * tap on one replaces the field's selection with it. The keyboard listener hears the soft keyboard
 * open and close.
 */
public class EmojiPopup {

    public interface KeyboardListener {
        void onKeyboardClose();

        void onKeyboardOpen();
    }

    private final Activity activity;
    private final View root;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private final PopupWindow popup;
    private KeyboardListener keyboardListener;
    private boolean keyboardOpen;

    public EmojiPopup(Activity activity, View root, EmojiconEditText editText, ImageView emojiButton) {
        this.activity = activity;
        this.root = root;
        this.editText = editText;
        this.emojiButton = emojiButton;
        String[] emoji = new String[80];
        for (int i = 0; i < emoji.length; i++)
            emoji[i] = new String(Character.toChars(0x1F600 + i));
        GridView grid = new GridView(activity);
        grid.setNumColumns(8);
        grid.setBackgroundColor(Color.WHITE);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, emoji));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insert((String) parent.getItemAtPosition(position));
            }
        });
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    private void insert(String emoji) {
        int start = Math.max(0, editText.getSelectionStart()), end = Math.max(0, editText.getSelectionEnd());
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    public void setUp() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                int[] location = new int[2];
                root.getLocationInWindow(location);
                popup.setWidth(root.getWidth());
                popup.setHeight(root.getHeight() / 2);
                popup.showAtLocation(root, Gravity.NO_GRAVITY, location[0], location[1] + root.getHeight() / 2);
            }
        });
        // The soft keyboard counts as open while it hides more than a quarter of the window.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                boolean open = height - visible.bottom > height / 4;
                if (open != keyboardOpen && keyboardListener != null) {
                    if (open)
                        keyboardListener.onKeyboardOpen();
                    else
                        keyboardListener.onKeyboardClose();
                }
                keyboardOpen = open;
            }
        });
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void dismiss() {
        popup.dismiss();
    }
}
