package com.tortevex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevex.app.tools.GraphicTools;

/**
 * КЛАСС ОКНА ПРОГРЕССА
 *
 * Static Methods:
 * ProgressHUD.show(Context, CharSequence, boolean, boolean, OnCancelListener)
 */
public class ProgressHUD extends Dialog {

    //Конструктор
    public ProgressHUD(Context context) {
        super(context);
    }

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    //Создание объекта класса без показа окна
    public static ProgressHUD getInstance(Context context, CharSequence message, boolean indeterminate, OnCancelListener cancelListener) {
        // Returns a built but hidden dialog; the caller decides when to show it. Like a plain
        // Dialog it can be cancelled (cancelListener then runs); indeterminate, as in show(), does
        // not change that.
        return create(context, message, true, cancelListener);
    }

    /*КОЛБЭК ИЗМЕНЕНИЯ ФОКУСА ОКНА, НИЧЕГО НЕ ДЕЛАЕТ*/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /*МЕТОД УСТАНОВКИ СООБЩЕНИЯ ДЛЯ ОКНА*/
    public void setMessage(CharSequence message) {
        // A null or empty message leaves the previous text and visibility unchanged, so this
        // cannot be used to clear a message.
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    /*СТАТИЧЕСКИЙ МЕТОД*/

    //Метод для показа прогресса
    public static ProgressHUD show(
            Context context,
            CharSequence message,
            boolean indeterminate,
            boolean cancelable,
            OnCancelListener cancelListener) {
        //Создаем новый объект класса
        ProgressHUD mProgressHUD = create(context, message, cancelable, cancelListener);
        // A failed show, for example on a finishing activity, is swallowed, so the returned dialog
        // may not be on screen; check isShowing() if that matters.
        try {
            //Выводим его на экран
            mProgressHUD.show();
        }
        //Ошибки показа окна игнорируются
        catch (Exception e) {}

        return mProgressHUD;
    }

    //Метод для создания нового окна
    @NonNull
    private static ProgressHUD create(Context context, CharSequence message, boolean cancleable, OnCancelListener cancelListener) {
        //Создаем окно
        ProgressHUD progressHUD = new ProgressHUD(context, com.tortevex.chiptuning.R.style.ProgressHUD);
        //Указываем титл для окна
        progressHUD.setTitle("");
        //Вывзвали метод для заполнения окна
        progressHUD.setContentView(com.tortevex.chiptuning.R.layout.progress_hud);
        //Проверка на наличие сообщения
        if (message == null || message.length() == 0) {
            // With no message the text view is removed from layout and only the spinner shows.
            progressHUD.findViewById(R.id.message).setVisibility(View.GONE);
        }
        else {
            //Устанавливаем сообщение в окно
            TextView txt = (TextView) progressHUD.findViewById(R.id.message);
            txt.setText(message);
        }
        //Установка возможности закрытия окна
        progressHUD.setCancelable(cancleable);
        //Слушатель отмены окна
        progressHUD.setOnCancelListener(cancelListener);
        //Размещение окна
        progressHUD.getWindow().getAttributes().gravity = Gravity.CENTER;
        //Получаем аттрибуты окна
        WindowManager.LayoutParams lp = progressHUD.getWindow().getAttributes();
        //Устанавливаем зтемнение окна
        lp.dimAmount = 0.2f;

        //Размер спиннера - восьмая часть ширины экрана
        CustomSpinnerImageView iv = ((CustomSpinnerImageView)progressHUD.findViewById(com.tortevex.chiptuning.R.id.spinnerImageView));
        // Square spinner sized from screen width: on a 1080px-wide screen it is 135x135px.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(GraphicTools.getScreenWidthPx(iv.getContext())/8, GraphicTools.getScreenWidthPx(iv.getContext())/8);
        iv.setLayoutParams(layoutParams);

        // The edits to gravity and dimAmount only reach the window once the attributes are set
        // back here.
        progressHUD.getWindow().setAttributes(lp);
        //Возвращаем окно
        return progressHUD;
    }
}
