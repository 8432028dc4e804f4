/*
 * Shows the current time as hours and minutes, refreshed once per second while the view is
 * attached to a window. Each tick is replaced by a fresh Date, formatted, and written to the text
 * through small function objects.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * [TextView] which automatically shows the current time
 */
class ClockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr)
{
    private val disposables = CompositeDisposable()
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onAttachedToWindow()
    {
        super.onAttachedToWindow()
        // Emits at once and then every second; NowDateMapper ignores the tick count itself.
        Observable
            .interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(NowDateMapper)
            .map(DateFormatter(dateFormat))
            .subscribe(TextSetter(this))
            .let(disposables::add)
    }

    override fun onDetachedFromWindow()
    {
        super.onDetachedFromWindow()
        // clear, unlike dispose, leaves the container usable, so a later attach can subscribe
        // again.
        disposables.clear()
    }
}
