/*
 * Builds and shows bottom-anchored dialogs on top of an Activity: a single shared dialog for
 * custom views (the confirmation and gender prompts go through it), and a fresh list dialog whose
 * row taps report the chosen index. The shared dialog lives in a static field that showDialog
 * reuses for the same Activity and that its dismiss listener clears, so closeDialog only works
 * while one is showing. Sizes are set as fractions of the screen width in pixels, and list spacing
 * is converted from dp to pixels.
 */
package miderex.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import miderex.app.R;
import miderex.app.decoration.SpacesItemDecoration;
import miderex.app.listener.ClickListener;
import miderex.app.ui.adapter.DialogListAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class DialogUtil {
    /**
     * The one dialog shared by showDialog, confirmationDialog, sexDialog and closeDialog; null
     * when none is showing, because the dismiss listener clears it.
     */
    private static Dialog sDialog;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. If the Activity is
     * finishing, nothing is shown.
     */
    public static void showDialog(final Context context, final View view) {
        view.bringToFront();
        if (!((Activity) context).isFinishing()) {
            // A new dialog is built when none exists or the stored one belongs to another
            // Activity; the Dialog keeps a themed wrapper around the context it was given, so its
            // base context is compared with the caller's.
            if (sDialog == null || ((ContextWrapper) sDialog.getContext()).getBaseContext() != context) {
                sDialog = new Dialog(context, R.style.DialogStyleBottom);
            }
            sDialog.setContentView(view);
            sDialog.setCanceledOnTouchOutside(false);
            sDialog.show();
            // On dismiss the static is cleared, so the next showDialog builds a new dialog instead
            // of reusing a dismissed one.
            sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sDialog = null;
                }
            });
        }
    }

    /**
     * Needs a dialog to be showing; once it is dismissed, sDialog is null.
     */
    public static void closeDialog() {
        sDialog.dismiss();
    }

    /**
     * Unlike showDialog, this builds a separate dialog on each call and does not touch sDialog.
     * The listener receives the tapped row's index into dialogList.
     */
    public static void dialogList(final Context context, final ClickListener listener, List<String> dialogList) {
        if (!((Activity) context).isFinishing()) {
            final View view = View.inflate(context, R.layout.layout_dialoglist, null);
            //得到加载view
            final Dialog mDialog = new Dialog(context, R.style.DialogStyleBottom);
            mDialog.setContentView(view);//将布局设置给Dialog
            RecyclerView recyclerView = view.findViewById(R.id.listview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Rows get 12 dp spacing both ways; on a density 3.0 screen that is 36 px.
            recyclerView.addItemDecoration(new SpacesItemDecoration(dip2px(context, 12), dip2px(context, 12)));
            // Copy the caller's list so that later changes to it do not reach the adapter.
            List<String> dataList = new ArrayList<>();
            dataList.addAll(dialogList);
            DialogListAdapter adapter = new DialogListAdapter(R.layout.item_btu, dataList);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The dialog closes before the listener runs, so the listener can open another
                    // dialog right away.
                    mDialog.dismiss();
                    listener.select(position);
                }
            });
            recyclerView.setAdapter(adapter);
            Window dialogWindow = mDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            mDialog.show();//显示对话框
            // Width and height are applied after show, when the content view has layout params to
            // change.
            setWidth(view, 0.867);
            // Height grows with the row count and is measured against the screen width: 3 rows on
            // a 1080 px wide screen give 3 × 0.17222223 × 1080 ≈ 558 px, and the width is 0.867 ×
            // 1080 ≈ 936 px.
            setHight(view, dataList.size() * 0.17222223);
        }
    }

    /**
     * Neither button dismisses the dialog; the listener gets tag and position back unchanged and
     * can call closeDialog. Tapping outside does not close it.
     */
    public static void confirmationDialog(Context context, String title, String content, final ConfirmationListener confirmationListener, final String tag, final int position) {
        View dialogConfirmation;
        dialogConfirmation = LayoutInflater.from(context).inflate(R.layout.layout_confirmation_dialog, null);
        TextView tv_confirmationTitle = dialogConfirmation.findViewById(R.id.tv_confirmation_title);
        TextView tv_confirmationContent = dialogConfirmation.findViewById(R.id.tv_confirmation_content);
        TextView tv_confirmationNo = dialogConfirmation.findViewById(R.id.tv_confirmation_no);
        TextView tv_confirmationYes = dialogConfirmation.findViewById(R.id.tv_confirmation_yes);
        tv_confirmationTitle.setText(title);
        tv_confirmationContent.setText(content);
        tv_confirmationNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationListener.confirmationNo(tag, position);
            }
        });
        tv_confirmationYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationListener.confirmationYes(tag, position);
            }
        });
        DialogUtil.showDialog(context, dialogConfirmation);
    }

    /**
     * Uses the same view ids as the confirmation dialog, but a different layout. The No button is
     * labelled female and the Yes button male, so confirmationNo means female and confirmationYes
     * means male.
     */
    public static void sexDialog(Context context, String title, String content, final ConfirmationListener confirmationListener, final String tag, final int position) {
        View dialogConfirmation;
        dialogConfirmation = LayoutInflater.from(context).inflate(R.layout.layout_sex_dialog, null);
        TextView tv_confirmationTitle = dialogConfirmation.findViewById(R.id.tv_confirmation_title);
        TextView tv_confirmationContent = dialogConfirmation.findViewById(R.id.tv_confirmation_content);
        TextView tv_confirmationNo = dialogConfirmation.findViewById(R.id.tv_confirmation_no);
        TextView tv_confirmationYes = dialogConfirmation.findViewById(R.id.tv_confirmation_yes);
        tv_confirmationNo.setText("女");
        tv_confirmationYes.setText("男");
        tv_confirmationTitle.setText(title);
        tv_confirmationContent.setText(content);
        tv_confirmationNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationListener.confirmationNo(tag, position);
            }
        });
        tv_confirmationYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationListener.confirmationYes(tag, position);
            }
        });
        DialogUtil.showDialog(context, dialogConfirmation);
    }

    /**
     * width is a fraction of the screen width in pixels; the view must already have layout params,
     * or this throws.
     */
    private static void setWidth(View view, double width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = (int) (getScreenWidth(view.getContext()) * width);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Reads the full pixel width of the default display from the window manager's metrics.
     */
    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * The height is a fraction of the screen width, not the height, so the row fractions in
     * dialogList scale with the width.
     */
    public static void setHight(View view, double hight) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) (getScreenWidth(view.getContext()) * hight);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 12 dp at density 2.75 gives 33.5,
     * which truncates to 33.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * tag and position are the values passed to confirmationDialog or sexDialog, returned as
     * given, so one listener can tell apart several prompts and items.
     */
    public interface ConfirmationListener {
        void confirmationNo(String tag, int position);

        void confirmationYes(String tag, int position);
    }
}
