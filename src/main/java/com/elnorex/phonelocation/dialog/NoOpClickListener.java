/*
 * A dialog button listener that does nothing when clicked.
 */
package com.elnorex.phonelocation.dialog;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // No op
  }
}
