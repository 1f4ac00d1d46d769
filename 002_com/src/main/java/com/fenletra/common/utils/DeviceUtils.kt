/*
 * Gathers device facts and decides whether the app runs on a TV-like device. collectDeviceInfo
 * reads UI mode, package features, cameras, Build fields and sensors from ResManager.context into
 * one text report that ends with its own TV verdict. isTVDeviceType is a separate ordered
 * classifier that returns at the first test that decides: UI mode, feature flags, input
 * configuration, name substrings, the KnownTvDevices tables, then keyword lists.
 */
package com.fenletra.common.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.provider.Settings
import com.fenletra.common.manager.ResManager
import java.util.Locale
import java.util.regex.Pattern
import tvdevice.KnownTvDevices
import tvdevice.String_Match

object DeviceUtils {

    /**
     * Builds newline-separated diagnostic text, with each section header appended before its
     * entries; camera-service exceptions are written into the report rather than thrown.
     */
    fun collectDeviceInfo(): String {
        val context = ResManager.context
        val sb = StringBuilder()

        val uiModeManager = (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        sb.append("ui_mode_type :${uiModeManager.currentModeType}; television : ${uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION}")

        sb.append("\n---- system  feature ----\n")

        // 1、检查传统TV设备
        val pm = context.packageManager
        val sysFeatures = pm.systemAvailableFeatures
        for (item in sysFeatures) {
            sb.append(item.toString()).append('\n')
        }
        sb.append("system_feature_leanback ${pm.hasSystemFeature("android.software.leanback")}").append('\n')

        // 2、检查新兴的无摄像头设备
        sb.append("system_camera_feature 1 ${pm.hasSystemFeature("android.hardware.camera.any")}").append('\n')
        try {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Any exception while listing ids or reading characteristics skips the rest of this
            // block and appends the "3 false" line instead.
            sb.append("system_camera_feature 2 ${manager.cameraIdList.size != 0}").append('\n')
            val cameraIdList = manager.cameraIdList

            cameraIdList.forEach { id ->
                val cameraInfo = manager.getCameraCharacteristics(id)
                val lensFacing = cameraInfo.get(CameraCharacteristics.LENS_FACING)
                // LENS_FACING may be null or outside the three known values; both print as
                // unknown.
                val typeName = when (lensFacing) {
                    CameraCharacteristics.LENS_FACING_FRONT -> "front"
                    CameraCharacteristics.LENS_FACING_BACK -> "back"
                    CameraCharacteristics.LENS_FACING_EXTERNAL -> "external"
                    else -> "unknown"
                }
                sb.append("CameraInfo id:$id type:$typeName").append('\n')
            }

        } catch (e: Exception) {
            sb.append("system_camera_feature 3 false\n")
        }

        sb.append("---- device  product ----\n")
        sb.append("BRAND ${Build.BRAND}").append('\n')
        sb.append("MODEL ${Build.MODEL}").append('\n')
        sb.append("DEVICE ${Build.DEVICE}").append('\n')
        sb.append("BOARD ${Build.BOARD}").append('\n')
        sb.append("PRODUCT ${Build.PRODUCT}").append('\n')
        sb.append("MANUFACTURER ${Build.MANUFACTURER}").append('\n')
        // No newline here; the sensor header that follows starts with one.
        sb.append("FINGERPRINT ${Build.FINGERPRINT}")// 更详细的设备信息

        sb.append("\n---- device  sensor ----\n")
        val sensorManager = ResManager.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val allSensors = sensorManager.getSensorList(Sensor.TYPE_ALL)
        sb.append("Sensors Total sensors = ${allSensors.size}")
        sb.append('\n')
        allSensors.forEach {
            sb.append("name=${it.name}; type=${it.type}").append('\n')
        }

        // | android.hardware.camera.any | 无摄像头设备类型 | 不是电视 | 电视 |
        // | -------- | -------- | -------- | -------- |
        // | 官方定义 | 如果设备实现至少一台任何面向的相机，必须包含此功能 | 如果只有相机，无其他传感器或硬件，可能为安卓电视。否则为其他类型设备 | 如果设备类型为电视 |
        // 如果 tvBox 也禁用了相机访问权限，则无法识别
        var isTVDevice = true;
        // A device counts as non-TV only when all three hold: UI mode is not television, leanback
        // is absent, and a camera is declared. For example, a phone with a camera gives false,
        // while a camera-less device without leanback stays true.
        val isCamera = pm.hasSystemFeature("android.hardware.camera.any")
        if (uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION
                    && !pm.hasSystemFeature("android.software.leanback") && isCamera) {
            isTVDevice = false
        } else {
            isTVDevice = true
        }
        // 没有可用的摄像头也视为电视
        try {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // An empty camera id list forces true; if the camera service throws, the earlier value
            // is kept.
            isTVDevice = isTVDevice || manager.cameraIdList.isEmpty()
        } catch (e: Exception) {
        }
        // Having no sensors also yields true; this verdict only appears in the report text.
        sb.append("this device is TV :" + (isTVDevice || allSensors.isEmpty())).append('\n')
        return sb.toString();
    }

    // android_device_id; a device (or emulator) may have none, which reads as null
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    fun isTVDeprecated(): Boolean {
        val context = ResManager.context
        // 首先检查设备是否为电视
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
        if (uiModeManager != null) {
            // Only the UI mode is consulted, so a null manager or any non-television mode gives
            // false.
            if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
                return true
            }
        }
        return false
    }

    // 检测 tv 设备集合，标准
    fun isTVDeviceType(): Boolean {
        // Each test below returns as soon as it decides, so an earlier true is never overridden by
        // the later mobile-keyword check.
        val context = ResManager.context

        // 首先检查设备是否为电视
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }

        // 检查设备是否为机顶盒
        val packageManager = context.packageManager
        if (packageManager.hasSystemFeature("android.software.leanback")) {
            return true;
        }
        if (packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
            return true;
        }

        // 检查设备是否为无键盘或方向键导航、且无触屏的设备
        val configuration = context.resources.configuration
        // Either no keyboard or D-pad navigation is enough, but only when the touchscreen feature
        // is also missing.
        if (configuration.keyboard == Configuration.KEYBOARD_NOKEYS || configuration.navigation == Configuration.NAVIGATION_DPAD) {
            if (!packageManager.hasSystemFeature("android.hardware.touchscreen")) {
                return true;
            }
        }

        val brand = Build.BRAND.lowercase(Locale.ROOT);// "AMLOGIC" => "amlogic"
        val model = Build.MODEL.lowercase(Locale.ROOT);// "MXV" => "mxv"
        val nameList = arrayOf("tv", "box");
        // This is a plain substring test on lowercased names; for example, brand "amlogic" with
        // model "mxbox" returns true through "box".
        if (nameList.any { brand.contains(it) || model.contains(it) }) {
            return true;
        }

        val brandCur = Build.BRAND ?: ""
        val modelCur = Build.MODEL ?: ""
        // A blank brand or model ends the check with false before the KnownTvDevices tables are
        // consulted.
        if (brandCur.isBlank() || modelCur.isBlank()) {
            return false;
        }

        // 第一优先级：命中已知TV品牌
        if (KnownTvDevices.brands.any { it.equals(brandCur, ignoreCase = true) }) {
            return true
        }

        // 第二優先級：檢查是否為已知TV设备
        KnownTvDevices.brandModels.entries.firstOrNull { it.key.equals(brandCur, ignoreCase = true) }
            ?.value
            ?.any {
                // Only the first brandModels entry whose brand equals Build.BRAND, ignoring case, is searched. Default
                // needs an exact, case-sensitive match, while Prefix and Contain ignore case.
                val text = it.text
                when (it.match) {
                    String_Match.Default -> text == modelCur
                    String_Match.Prefix -> modelCur.startsWith(text, ignoreCase = true)
                    String_Match.Contain -> modelCur.contains(text, ignoreCase = true)
                    String_Match.Regex -> try {
                        // The regex must match the whole model string, ignoring case; an invalid
                        // pattern counts as no match.
                        Pattern.compile(text, Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                            .matcher(modelCur)
                            .matches()
                    } catch (e: Exception) {
                        false
                    }
                }
            }
            ?.run {
                // Returns the result whether it is true or false, so once a brand entry is found
                // the keyword stage is skipped. The check falls through only when no entry
                // matches.
                return this
            }

        // 第三優先級：透过關鍵詞分析
        val modelTV = setOf(
            "tvbox", "tv_box", "tv-box", "androidtv", "android_tv",
            "android-tv", "box", "stick", "chromecast", "firetv", "fire_tv", "shield",
            "盒子", "电视盒", "网络盒", "机顶盒", "settopbox", "set_top_box"
        )
        // Mobile keywords are checked before TV ones, so text containing both, for example "acme
        // shield pad", gives false.
        val modelMobile = setOf(
            "phone", "mobile", "tablet", "pad", "laptop", "computer", "pc",
            "手机", "平板", "电脑", "笔记本"
        )
        val textCur = "${brandCur.lowercase()} ${modelCur.lowercase()}"
        if (modelMobile.any { textCur.contains(it) }) {
            return false
        }
        return modelTV.any { textCur.contains(it) }
    }
}
