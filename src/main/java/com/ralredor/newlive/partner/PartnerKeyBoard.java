/*
 * Numeric keypad grid that reports a cell position to one listener, whether a cell was clicked or
 * a remote-control digit or delete key was pressed. The inner adapter fixes twelve cells and
 * labels each one by its position. Positions 0 to 2 show 1 to 3, position 3 shows 0, positions 4
 * to 6 show 4 to 6, position 7 is delete, positions 8 to 10 show 7 to 9, and position 11 shows the
 * finish label. onKey turns hardware key codes into those same positions, so a listener handles
 * both kinds of input with one switch.
 */
package com.ralredor.newlive.partner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.ui.BaseViewHolderAdapter;
import com.ralredor.uicompat.scale.ScaleGridView;
import com.ralredor.uicompat.scale.ScaleHelper;

/**
 * 数字键盘，支持遥控器数字键和删除键
 */

public class PartnerKeyBoard extends ScaleGridView implements View.OnKeyListener, AdapterView.OnItemClickListener {

    /**
     * The only receiver of key positions. It is null until setOnKeyboardItemClickListener is
     * called, and while it is null every click and key press is dropped.
     */
    private OnKeyboardItemClickListener itemClickListener;

    public PartnerKeyBoard(Context context) {
        this(context, null);
    }

    public PartnerKeyBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors end here. The cell gap is the p_12 dimension truncated to int and
     * then passed through ScaleHelper. The view registers itself as both item-click and key
     * listener, so replacing either listener from outside stops that input path from reporting.
     */
    public PartnerKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalSpacing(ScaleHelper.getInstance().scale((int) getResources().getDimension(R.dimen.p_12)));
        setVerticalSpacing(ScaleHelper.getInstance().scale((int) getResources().getDimension(R.dimen.p_12)));
        setAdapter(new KeyboardAdapter(context));
        setOnItemClickListener(this);
        setOnKeyListener(this);
    }

    /**
     * Replaces any earlier listener; passing null turns reporting off.
     */
    public void setOnKeyboardItemClickListener(OnKeyboardItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position goes out unchanged, so tapping the zero cell reports 3, the same
        // value onKey reports for the remote 0 key.
        if (itemClickListener != null) {
            itemClickListener.onKeyPressed(position);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so each press reports once. The matching ACTION_UP and all
        // other keys reach return false, which leaves focus movement to the grid.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL: {
                    notifyKeyPressed(KeyboardAdapter.KEY_DELETE);
                    return true;
                }
                // Remote 0 maps to position 3, the cell the adapter labels "0"; there is no named
                // constant for it.
                case KeyEvent.KEYCODE_0: {
                    notifyKeyPressed(3);
                    return true;
                }
                case KeyEvent.KEYCODE_1: {
                    notifyKeyPressed(KeyboardAdapter.KEY_1);
                    return true;
                }
                case KeyEvent.KEYCODE_2: {
                    notifyKeyPressed(KeyboardAdapter.KEY_2);
                    return true;
                }
                case KeyEvent.KEYCODE_3: {
                    notifyKeyPressed(KeyboardAdapter.KEY_3);
                    return true;
                }
                case KeyEvent.KEYCODE_4: {
                    notifyKeyPressed(KeyboardAdapter.KEY_4);
                    return true;
                }
                case KeyEvent.KEYCODE_5: {
                    notifyKeyPressed(KeyboardAdapter.KEY_5);
                    return true;
                }
                case KeyEvent.KEYCODE_6: {
                    notifyKeyPressed(KeyboardAdapter.KEY_6);
                    return true;
                }
                case KeyEvent.KEYCODE_7: {
                    notifyKeyPressed(KeyboardAdapter.KEY_7);
                    return true;
                }
                case KeyEvent.KEYCODE_8: {
                    notifyKeyPressed(KeyboardAdapter.KEY_8);
                    return true;
                }
                case KeyEvent.KEYCODE_9: {
                    notifyKeyPressed(KeyboardAdapter.KEY_9);
                    return true;
                }
            }
        }
        // Unhandled keys are not consumed. No hardware key maps to KEY_SUBMIT, so the finish cell
        // can only be clicked.
        return false;
    }

    private void notifyKeyPressed(int key) {
        if (itemClickListener != null) {
            itemClickListener.onKeyPressed(key);
        }
    }

    /*------------------------------------------------------------------
    --												   Inner class
    --------------------------------------------------------------------*/

    public interface OnKeyboardItemClickListener {

        /**
         * Receives a cell position from 0 to 11, not a digit; compare it with the KeyboardAdapter
         * constants and with 3 for zero.
         */
        void onKeyPressed(int key);
    }

    /**
     * 密码键盘
     */

    class KeyboardAdapter extends BaseViewHolderAdapter {

        /**
         * The constants are cell positions in row order, not digit values. The digits skip
         * position 3 (zero) and position 7 (delete), so KEY_4 is 4 but KEY_7 is 8.
         */
        public static final int KEY_DELETE = 7;
        public static final int KEY_1 = 0;
        public static final int KEY_2 = 1;
        public static final int KEY_3 = 2;
        public static final int KEY_4 = 4;
        public static final int KEY_5 = 5;
        public static final int KEY_6 = 6;
        public static final int KEY_7 = 8;
        public static final int KEY_8 = 9;
        public static final int KEY_9 = 10;
        public static final int KEY_SUBMIT = 11;

        protected KeyboardAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindViewHolder(View view, ViewHolder holder, int position) {
            // The cast holds because createViewHolder always returns a KeyHolder. Only the delete
            // cell clears its text and shows the icon.
            KeyHolder keyHolder = (KeyHolder) holder;
            switch (position) {
                case KEY_1: {
                    keyHolder.keyText.setText("1");
                    break;
                }
                case KEY_2: {
                    keyHolder.keyText.setText("2");
                    break;
                }
                case KEY_3: {
                    keyHolder.keyText.setText("3");
                    break;
                }
                case KEY_4: {
                    keyHolder.keyText.setText("4");
                    break;
                }
                case KEY_5: {
                    keyHolder.keyText.setText("5");
                    break;
                }
                case KEY_6: {
                    keyHolder.keyText.setText("6");
                    break;
                }
                case KEY_DELETE: {
                    keyHolder.keyText.setText("");
                    keyHolder.keyIcon.setVisibility(View.VISIBLE);
                    break;
                }
                case KEY_7: {
                    keyHolder.keyText.setText("7");
                    break;
                }
                case KEY_8: {
                    keyHolder.keyText.setText("8");
                    break;
                }
                case KEY_9: {
                    keyHolder.keyText.setText("9");
                    break;
                }
                case KEY_SUBMIT: {
                    keyHolder.keyText.setText("完成");
                    break;
                }

                case 3:
                    keyHolder.keyText.setText("0");
                    break;
            }
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_partner_key_board;
        }

        @Override
        protected ViewHolder createViewHolder(View view) {
            // Looks up the text and icon views once per inflated item, so bindViewHolder can reuse
            // them.
            KeyHolder holder = new KeyHolder();
            holder.keyText = view.findViewById(R.id.tv_key_text);
            holder.keyIcon = view.findViewById(R.id.iv_key_board);

            return holder;
        }

        /*------------------------------------------------------------------
        --												   Inner class
        --------------------------------------------------------------------*/
        class KeyHolder implements ViewHolder {
            TextView keyText;
            ImageView keyIcon;
        }

        /*------------------------------------------------------------------
        --											   Override functions
        --------------------------------------------------------------------*/
        @Override
        public int getCount() {
            // The count is fixed at twelve so that positions 0 to 11 match the constants. Changing
            // it means changing the label switch and onKey together.
            return 12;
        }
    }
}
