/*
 * On click, opens the FeedbackConversations screen from the stored context and then dismisses the
 * popup; ReplyNotificationHandler attaches it to the popup's see-detail button.
 */
package com.zalnelix.phone.android.analysis.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

class SeeDetailClickListener
implements View.OnClickListener
{
  private final Context context;
  private final PopupWindow dialog;

  SeeDetailClickListener(ReplyNotificationHandler handler, Context context, PopupWindow dialog)
  {
    this.context = context;
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent();	
    intent.setClass(context, FeedbackConversations.class);
    this.context.startActivity(intent);
    this.dialog.dismiss();
  }
}
