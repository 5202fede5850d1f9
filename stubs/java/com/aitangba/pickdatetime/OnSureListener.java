/*
 * Stand-in for the PickDateTime library's OnSureListener (com.aitangba.pickdatetime), which is not
 * on Maven Central: told the date and time the user confirmed in DatePickDialog.
 */
package com.aitangba.pickdatetime;

import java.util.Date;

public interface OnSureListener {
    void onSure(Date date);
}
