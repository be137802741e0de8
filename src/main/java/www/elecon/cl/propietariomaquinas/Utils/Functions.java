/*
 * Helpers for views: fade animations that set visibility when they finish, color and drawable
 * setters that pick the theme-aware resource call on newer API levels, date-time string
 * reformatting and a confirm dialog. Each method acts only on its arguments and the class holds no
 * fields. The string helpers expect a date and time separated by a space, with dashes in the date
 * and colons in the time.
 */
package www.elecon.cl.propietariomaquinas.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Functions {
    public void changeIconBackgroundEfect(Context mContext,View view, int id){
        // The view is hidden before the new background is set, then faded to full alpha over 250
        // ms, and only becomes VISIBLE when that fade ends.
        view.setVisibility(View.INVISIBLE);
        // Lollipop and later resolve the drawable against the context theme; Jelly Bean to KitKat
        // use the single-argument getDrawable with setBackground, and older levels need
        // setBackgroundDrawable because setBackground does not exist below API 16.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(mContext.getResources().getDrawable(id, mContext.getTheme()));
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setBackground(mContext.getResources().getDrawable(id));
        }else{
            view.setBackgroundDrawable(mContext.getResources().getDrawable(id));
        }
        view.animate().alpha(1).setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.VISIBLE);
                    }
                });

    }
    public void changeIconBackgroundNoEfect(Context mContext,View view, int id){

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(mContext.getResources().getDrawable(id, mContext.getTheme()));
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setBackground(mContext.getResources().getDrawable(id));
        }else{
            view.setBackgroundDrawable(mContext.getResources().getDrawable(id));
        }

    }

    public void showViewEfectMain(Context mContext,View view, Toolbar toolbar, boolean detener_animacion){
        // Runs only when animation is not stopped and the view is still visible. The toolbar fades
        // to full alpha over 100 ms; as that fade starts the view fades out over 300 ms and is set
        // GONE at its end, while the toolbar is set VISIBLE when its own shorter fade ends.
        if(!detener_animacion &&view.getVisibility()==View.VISIBLE)
            toolbar.animate().alpha(1).setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            toolbar.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            view.animate().alpha(0).setDuration(300)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            view.setVisibility(View.GONE);
                                        }
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            super.onAnimationStart(animation);
                                        }
                                    });
                        }
                    });

    }

    public void showHideViewEfect(Context mContext,View view,boolean show){
        // The && binds tighter than ||, so this animates only when visibility would change:
        // showing a non-visible view or hiding a visible one. Visibility is applied only in
        // onAnimationEnd, so a shown view stays non-visible until its 500 ms fade ends.
        if(show && view.getVisibility()!=View.VISIBLE || (!show && view.getVisibility()==View.VISIBLE))
            view.animate().alpha(show?1:0).setDuration(show?500:300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(show?View.VISIBLE:View.GONE);
                        }
                    });
    }

    public void setImageViewColorFilter(Context mContex,ImageView img,int id_color){
        // getColor with a theme argument exists from API 23; older levels use the single-argument
        // form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            img.setColorFilter(mContex.getResources().getColor(id_color, mContex.getTheme()));
        else
            img.setColorFilter(mContex.getResources().getColor(id_color));
    }

    /**
     * SRC_ATOP paints the color only where the background has pixels, keeping its shape; a view
     * with no background makes getBackground return null and this throws.
     */
    public void setViewBackgroundTintColor(Context mContext,View view, int id_color){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            view.getBackground().setColorFilter(mContext.getResources().getColor(id_color,mContext.getTheme()), PorterDuff.Mode.SRC_ATOP);
        else
            view.getBackground().setColorFilter(mContext.getResources().getColor(id_color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The string goes through Color.parseColor, e.g. "#RRGGBB" or "#AARRGGBB", which throws
     * IllegalArgumentException on an unknown format.
     */
    public void setViewBackgroundTintColor(Context mContext,View view, String color){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            view.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        else
            view.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Unlike the resource-id overload, this tints the ImageView's background drawable rather than
     * its image, so the view needs a background.
     */
    public void setImageViewColorFilter(Context mContext,ImageView img, String color){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            img.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        else
            img.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    public void setTextColor(Context mContext, TextView textv, int colorId) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            textv.setTextColor(mContext.getResources().getColor(colorId, mContext.getTheme()));
        else
            textv.setTextColor(mContext.getResources().getColor(colorId));
    }

    public void setViewBackgroundColor(Context mContext, View view, int colorId) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            view.setBackgroundColor(mContext.getResources().getColor(colorId,mContext.getTheme()));
        else
            view.setBackgroundColor(mContext.getResources().getColor(colorId));
    }

    /**
     * SRC_IN keeps only the drawable's alpha and fills it with the color, so the spinner's shape
     * stays while its colors are replaced.
     */
    public void setProgressIndeterminateDrawableColor(Context mContext, ProgressBar progressBar, int colorId) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(colorId,mContext.getTheme()), PorterDuff.Mode.SRC_IN);
        else
            progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(colorId), PorterDuff.Mode.SRC_IN);
    }

    public void setProgressDeterminateDrawableColor(Context mContext, ProgressBar progressBar, int colorId) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            progressBar.getProgressDrawable().setColorFilter(mContext.getResources().getColor(colorId,mContext.getTheme()), PorterDuff.Mode.SRC_IN);
        else
            progressBar.getProgressDrawable().setColorFilter(mContext.getResources().getColor(colorId), PorterDuff.Mode.SRC_IN);
    }

    public String numberFormat(int numero){
        // Groups thousands with the default locale's separator, e.g. 1234567 becomes "1,234,567"
        // with an English locale.
        return String.format("%,d", numero);
    }

    public String formateHour(String fecha){
        String resultado="";
        // An empty string yields ""; otherwise the text after the first space is split on colons
        // and the first two parts kept, so a value ending in " 14:30:00" gives "14:30". A
        // non-empty value without a space or colon throws an index exception.
        if(fecha.length()!=0){
            String[] c=fecha.split(" ");
            String[] g=c[1].split(":");
            resultado= g[0]+":"+g[1];
        }
        return resultado;
    }


    public String  formateDate(String fecha) {
        String resultado="";
        if(fecha.length()!=0){
            String[] c = fecha.split(" ");
            String[] b=c[0].split("-");
            // Turns yyyy-MM-dd HH:mm:ss into HH:mm:ss dd/MM/yyyy: the time part comes first
            // unchanged, then the date pieces in reverse order.
            resultado=c[1]+" "+b[2]+"/"+b[1]+"/"+b[0];
        }
        return resultado;
    }

    public void showDialogConfirm(Context mContext,String message,String txt_button_positivo,String txt_button_negativo, final Runnable rSuccess, final Runnable rCancel){
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so it
        // ends only through one of the two buttons; each button runs its Runnable only when it is
        // not null.
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(txt_button_positivo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(rSuccess!=null)
                            rSuccess.run();
                    }
                })
                .setNegativeButton(txt_button_negativo,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(rCancel!=null)
                            rCancel.run();
                    }
                })
                .show();
    }

}
