/*
 * Shows a twelve-key numeric pad in a scaled grid and turns both touches and remote keys into one
 * position callback. The adapter lays out digits 1–9 at positions 0–8, a back image at 9, 0 at 10
 * and an OK label at 11. Hardware digit and DEL keys map to those same positions, so listeners see
 * the same values either way. The edge checks treat the grid as three columns wide. D-pad presses
 * that would leave the grid at an edge are consumed and reported to DiscardFocusListener so the
 * host can move focus.
 */
package com.ralredor.newlive.core.ui.widget;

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

import java.util.ArrayList;
import java.util.List;

public class NumberKeyBoard extends ScaleGridView {

    public NumberKeyBoard(Context context) {
        this(context, null);
    }

    public NumberKeyBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalSpacing(ScaleHelper.getInstance().scale((int) getResources().getDimension(R.dimen.p_1)));
        setVerticalSpacing(ScaleHelper.getInstance().scale((int) getResources().getDimension(R.dimen.p_1)));
        setAdapter(new KeyboardAdapter(context));
        // The handler fields are instance initializers, which run as soon as super() returns, so
        // they are already set when passed here.
        setOnItemClickListener(itemClickHandler);
        setOnKeyListener(keyHandler);
    }

    public void setOnKeyboardItemClick(OnKeyboardItemClickListener l) {
        itemClickListener = l;
    }

    public void setDiscardFocus(DiscardFocusListener discardFocus) {
        discardFocusListener = discardFocus;
    }


    /**
     * A later call from outside replaces keyHandler, which drops the digit mapping and the edge
     * hand-off.
     */
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        super.setOnKeyListener(l);
    }

    private DiscardFocusListener discardFocusListener;
    private OnKeyboardItemClickListener itemClickListener;

    /**
     * Forwards the adapter position unchanged, so touching the 0 key reports 10 and the OK key
     * reports 11.
     */
    OnItemClickListener itemClickHandler = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (itemClickListener != null) {
                itemClickListener.onKeyClick(position);
            }
        }
    };

    OnKeyListener keyHandler = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            boolean result = false;
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // The 0 key maps to position 10, where the adapter shows "0", not to 9.
                if (i == KeyEvent.KEYCODE_0) {
                    dispatchItemClick(10);
                    result = true;
                } else if (i >= KeyEvent.KEYCODE_1 && i <= KeyEvent.KEYCODE_9) {
                    // KEYCODE_1 to KEYCODE_9 are consecutive, so subtracting KEYCODE_1 gives 0 to
                    // 8. For example, the 5 key gives 4, which the adapter labels numbers.get(4) =
                    // 5.
                    dispatchItemClick(i - KeyEvent.KEYCODE_1);
                    result = true;
                } else if (i == KeyEvent.KEYCODE_DEL) {
                    // DEL is routed to the back key at position 9.
                    dispatchItemClick(9);
                    result = true;
                } else {
                    // Leaving the 3x4 grid at an edge hands focus back to the listener
                    int selected = getSelectedItemPosition();
                    // Row is selected / 3 and column is selected % 3. With no selection the
                    // position is -1, and Java gives -1 / 3 = 0 and -1 % 3 = -1, so only Up is
                    // handed off.
                    if (selected / 3 == 0 && i == KeyEvent.KEYCODE_DPAD_UP) {
                        if (discardFocusListener != null) {
                            discardFocusListener.onUp();
                        }
                        // The press is consumed even when no listener is set, so the grid does not
                        // move focus itself.
                        result = true;
                    } else if (selected % 3 == 0 && i == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (discardFocusListener != null) {
                            discardFocusListener.onLeft();
                        }
                        result = true;
                    } else if (selected % 3 == 2 && i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (discardFocusListener != null) {
                            discardFocusListener.onRight();
                        }
                        result = true;
                    } else if (selected / 3 == 3 && i == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (discardFocusListener != null) {
                            discardFocusListener.onDown();
                        }
                        result = true;
                    }
                }
            }

            // Returning false for moves inside the grid leaves them to the grid's own navigation.
            return result;
        }
    };

    private void dispatchItemClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onKeyClick(position);
        }
    }

    /**
     * numbers holds 1–12, but only entries 0–8 are shown as text. Positions 9–11 draw fixed
     * content, and the list mainly sets getCount to 12.
     */
    class KeyboardAdapter extends BaseViewHolderAdapter {

        public KeyboardAdapter(Context context) {
            super(context);
            numbers.add(1);
            numbers.add(2);
            numbers.add(3);
            numbers.add(4);
            numbers.add(5);
            numbers.add(6);
            numbers.add(7);
            numbers.add(8);
            numbers.add(9);
            numbers.add(10);
            numbers.add(11);
            numbers.add(12);
        }

        class ViewHolder implements BaseViewHolderAdapter.ViewHolder {
            TextView textView;
        }

        List<Integer> numbers = new ArrayList<>();

        @Override
        protected void bindViewHolder(View convertView, BaseViewHolderAdapter.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // Position 9 has no text and instead shows the back image from the iv_key_board view,
            // when the layout has one.
            if (position == 9) {
                holder.textView.setText("");
                holder.textView.setBackgroundResource(R.color.white_0);
                ImageView btnKeyBoard = (ImageView) convertView.findViewById(R.id.iv_key_board);
                if (btnKeyBoard != null) {
                    btnKeyBoard.setImageResource(R.drawable.selector_bg_key_board_back);
                    btnKeyBoard.setVisibility(VISIBLE);
                }
            } else if (position == 11) {
                holder.textView.setText(R.string.playbill_ok);
                holder.textView.setTextSize(ScaleHelper.getInstance().scale((int) NumberKeyBoard.this.getResources().getDimension(R.dimen.p_36)));
            } else if (position == 10) {
                holder.textView.setText("0");
                holder.textView.setTextSize(ScaleHelper.getInstance().scale((int) NumberKeyBoard.this.getResources().getDimension(R.dimen.p_55)));
            } else {
                holder.textView.setText(String.valueOf(numbers.get(position)));
                holder.textView.setTextSize(ScaleHelper.getInstance().scale((int) NumberKeyBoard.this.getResources().getDimension(R.dimen.p_55)));
            }
        }

        @Override
        protected ViewHolder createViewHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_key_text);
            return holder;
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_number_key_board;
        }

        @Override
        public int getCount() {
            return numbers == null ? 0 : numbers.size();
        }
    }


    public interface OnKeyboardItemClickListener {
        /**
         * Receives grid positions 0–11, not digit values.
         */
        void onKeyClick(int position);
    }

    /**
     * Each method fires when a d-pad press in that direction would leave the grid from an edge
     * key.
     */
    public interface DiscardFocusListener {
        void onLeft();

        void onRight();

        void onUp();

        void onDown();
    }

}
