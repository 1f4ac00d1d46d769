/*
 * Shows an app-update dialog at 85% of screen width, filled from a VersionInfo set by the caller
 * or else read from ParamsManager. The download button opens a browser at downloadUrl when apkUrl
 * is empty. Otherwise it downloads the APK on an IO coroutine and observes the returned LiveData
 * on the main thread, switching between the progress row and the button row. On success the file
 * is kept and installation starts; a failed download or install dismisses the dialog unless forced
 * and shows a browser hint. isForce must be set before the view is created, because onViewCreated
 * reads it to decide cancelability, back-key blocking and cancel-button visibility.
 */
package com.fenletra.common.widget

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fenletra.common.databinding.DialogTvUpdateAppBinding
import com.fenletra.common.manager.DownloadManager
import com.fenletra.common.manager.ParamsManager
import com.fenletra.common.model.entity.VersionInfo
import com.fenletra.common.model.enums.LoadStatus
import com.fenletra.common.utils.ApkUtils
import com.fenletra.common.utils.AppManager
import com.fenletra.common.utils.DimesUtils
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.Strings
import com.fenletra.common.utils.SystemIntents
import com.fenletra.common.utils.ToastUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 版本更新弹窗
 */
class UpdateAppDialog: DialogFragment() {

    companion object {
        const val TAG = "UpdateAppDialog"
    }

    lateinit var binding: DialogTvUpdateAppBinding
    lateinit var latestInfo: VersionInfo
    /**
     * Also decides whether failures dismiss the dialog through tryDismiss.
     */
    var isForce: Boolean = false
    /**
     * Set only after a successful download, so a later tap on download installs this file instead
     * of downloading again.
     */
    private var apkFile: File? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the dialog's own context rather than the passed inflater, and without
        // attaching to a container.
        binding = DialogTvUpdateAppBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The window width is 85% of the screen width; for example, a 1080 px screen gives 918 px.
        dialog!!.window!!.apply {
            attributes = attributes.apply {
                width = (DimesUtils.getScreenWidth(view.context) * 0.85).toInt()
            }
        }
        initListener()
        initData()

        isCancelable = !isForce

        // 强制更新时拦截返回键
        dialog?.setOnKeyListener { dialog, keyCode, event -> isForce && keyCode == KeyEvent.KEYCODE_BACK }
    }


    private fun initData() {
        // Callers may assign latestInfo before showing the dialog; otherwise the stored version
        // info is used, and when none is stored the dialog dismisses and returns before any text
        // is bound.
        if (!this::latestInfo.isInitialized) {
            latestInfo = ParamsManager.getVersionInfo() ?: run {
                dismiss()
                return
            }
        }
        // A null title or message falls back to fixed English text; for example, vName 2.1 gives
        // "New version 2.1 released".
        binding.tvTitle.text = latestInfo.title ?: "New version ${latestInfo.vName} released"
        binding.tvMessage.text = latestInfo.msg ?: "Please upgrade to the latest version."
        binding.tvCancel.visibility = if (isForce) View.GONE else View.VISIBLE
    }

    private fun initListener() {
        binding.tvCancel.setOnClickListener {
            dismiss()
        }
        binding.tvDownload.setOnClickListener {
            // With no direct APK link, the download page opens in a browser instead.
            if (Strings.isEmpty(latestInfo.apkUrl)){
                SystemIntents.toBrowser(AppManager.currentActivity()!!, latestInfo.downloadUrl, limitShowTime = 1)
            }else{
                startDownload()
            }
        }
    }

    private fun startDownload() {
        apkFile?.apply {
            actionInstall()
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            // Prepares the target path on the IO thread before the download is requested.
            val file = ensureDownloadFile()
            LogUtils.e(TAG, "startDownload ${latestInfo.apkUrl}")
            val liveData = DownloadManager.get().downloadFile(latestInfo.apkUrl!!, file)
            withContext(Dispatchers.Main) {
                // Observation has to happen on the main thread and is tied to the view lifecycle,
                // so updates stop once the dialog's view is destroyed.
                liveData.observe(viewLifecycleOwner) { state ->
                    val status = state.loadStatus
                    val isLoading = status == LoadStatus.LOADING
                    binding.llyProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
                    binding.llyButton.visibility = if (!isLoading) View.VISIBLE else View.GONE
                    when (status) {
                        LoadStatus.LOADING -> {
                            // Progress is set only once the total size is known, which keeps max
                            // from being zero; both sizes are narrowed to Int.
                            if (state.totalDownload > 0){
                                binding.progress.max = state.totalDownload.toInt()
                                binding.progress.progress = state.currentDownload.toInt()
                            }
                        }
                        LoadStatus.LOAD_SUCCESS -> {
                            // The file is stored first because actionInstall reads apkFile.
                            apkFile = file
                            actionInstall()
                        }

                        LoadStatus.LOAD_FAIL -> {
                            ToastUtils.showLong(AppManager.currentActivity()!!, "APK Download Failure")
                            onFailure()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Resolves cache/apk/app.apk and removes whatever exists at that path, so each download writes
     * a fresh file.
     */
    private fun ensureDownloadFile() =
        File(File(requireContext().cacheDir, "apk"), "app.apk").apply {
            mkdirs()
            // 确保目标文件不存在
            if (exists()) delete()

        }


    /**
     * A forced update keeps the dialog open so the user cannot skip it.
     */
    private fun tryDismiss(){
        if (!isForce){
            dismiss()
        }
    }

    /**
     * Shared by download and install failures: points the user to the browser download link.
     */
    private fun onFailure(){
        tryDismiss()
        SystemIntents.showBrowserHint(AppManager.currentActivity()!!, latestInfo.downloadUrl!!, 1)
    }

    private fun actionInstall() {
        // Requires apkFile to be set; a false return from installApk is treated as a failure.
        if (ApkUtils.installApk(AppManager.currentActivity()!!, apkFile!!)) return
        onFailure()
    }
}
