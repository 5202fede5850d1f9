/* Stand-in for the DialogUI library's item listener (com.dou361.dialogui), which no registry serves. */
package com.dou361.dialogui.listener;

public interface DialogUIItemListener {

    void onItemClick(CharSequence text, int position);

    void onBottomBtnClick();
}
