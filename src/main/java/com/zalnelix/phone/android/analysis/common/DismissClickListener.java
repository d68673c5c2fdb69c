/*
 * Closes the popup window it was built with whenever the attached view is clicked, such as a
 * popup's exit button.
 */
package com.zalnelix.phone.android.analysis.common;

import android.view.View;
import android.widget.PopupWindow;

class DismissClickListener
implements View.OnClickListener
{
  private final PopupWindow dialog;

  DismissClickListener(ReplyNotificationHandler handler, PopupWindow dialog)
  {
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
