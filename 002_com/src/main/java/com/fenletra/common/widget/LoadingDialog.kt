/*
 * The modal progress dialog (dialog_loading) shown while a request runs, e.g. an activation code check.
 */
package com.fenletra.common.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.fenletra.common.databinding.DialogLoadingBinding

class LoadingDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(DialogLoadingBinding.inflate(layoutInflater).root)
    }
}
