/*
 * Receives the result of a finished Task_Get_Document_Details and passes it to the dialog's
 * _lambda$null$1$DialogCopyTo method. The context and three integers fixed at construction go
 * along with it.
 */
package il.co.quatevo.ux.sales;

import android.content.Context;

import il.co.quatevo.old_lib.tasks.Task_Get_Document_Details;

public final class DialogCopyToTaskCallback implements Task_Get_Document_Details.Callback {

    public final DialogCopyTo dialog;

    public final Context context;

    public final int first;

    public final int second;

    public final int third;

    public DialogCopyToTaskCallback(DialogCopyTo dialog, Context context, int first, int second, int third) {
        super();
        this.dialog = dialog;
        this.context = context;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void OnTaskFinished(String response) {
        // The response string goes last, after the three integers, which keep their first, second,
        // third order.
        dialog._lambda$null$1$DialogCopyTo(context, first, second, third, response);
    }
}
