/*
 * Checks a remote JSON release description at most once per daily slot, and while a newer version
 * is known it badges the host's bell view. The same code downloads the APK and checks it before
 * install. attach registers an AutoCheck per activity, and its run executes on the main thread to
 * decide whether a check is due. The fetch then goes to the single background executor, which
 * records the attempt, stores the advertised version in the shared preferences file and posts the
 * result back. pending reads those stored values, so the badge and bellClicked reflect the last
 * successful fetch even after a restart.
 */
package app.elvolia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OtaUpdater {
    static final String ENDPOINT = "https://raw.githubusercontent.com/example-dev/example-app/main/ota/apkv5.json";
    /**
     * Fetch tasks run one at a time on this single thread.
     */
    private static final ExecutorService WORK = Executors.newSingleThreadExecutor();
    /**
     * Shared by every watcher: run claims it before queuing a fetch and the worker's finally
     * clears it, so only one automatic check is in flight across all activities.
     */
    private static final AtomicBoolean CHECKING = new AtomicBoolean();
    private static final String LAST_AUTO_ATTEMPT = "daily_auto_attempt";
    /**
     * Keys are held weakly, so this map alone does not keep an activity alive; attach uses it to
     * avoid registering a second watcher for the same activity.
     */
    private static final WeakHashMap<Activity, AutoCheck> WATCHERS = new WeakHashMap<>();
    /**
     * Callbacks are registered on the whole Application, so each one compares against host and
     * ignores other activities; resumed and readyRelease are only touched from main-looper posts
     * and callbacks.
     */
    private static final class AutoCheck implements Application.ActivityLifecycleCallbacks, Runnable {
        final Handler ui = new Handler(Looper.getMainLooper()); final Activity host;
        boolean resumed; OtaRelease readyRelease;
        AutoCheck(Activity activity){host=activity;}
        /**
         * Removing first keeps at most one pending run; nothing is posted while paused, and the
         * next resume reschedules.
         */
        void schedule(long delay){ui.removeCallbacks(this);if(resumed)ui.postDelayed(this,delay);}
        /**
         * The delay comes from the stored last attempt time in the default time zone, with 0 used
         * when no attempt was ever recorded.
         */
        void scheduleNextCheck(){SharedPreferences ota=host.getSharedPreferences("wiwyxuper_ota",Context.MODE_PRIVATE);schedule(OtaDailySchedule.delayUntilNext(System.currentTimeMillis(),ota.getLong(LAST_AUTO_ATTEMPT,0L),TimeZone.getDefault()));}
        /**
         * readyRelease is cleared before showing, so each fetched release is offered at most once
         * even if run fires again.
         */
        void showReadyRelease(SharedPreferences ota){
            OtaRelease release=readyRelease;
            if(release==null)return;
            readyRelease=null;
            long now=System.currentTimeMillis();
            // A dismissed version is offered again after one day
            if(ota.getInt("dismissed",0)!=release.versionCode||now-ota.getLong("dismissed_at",0L)>=86400000L){
                // Accepting opens OtaActivity, and dismissing stores the version and time. For
                // example, a dismissal at time T hides that same versionCode until T+86400000 ms,
                // while a different versionCode shows at once.
                OtaUi.showAvailable(host,()->open(host),()->ota.edit().putInt("dismissed",release.versionCode).putLong("dismissed_at",now).apply());
            }
        }
        @Override public void run(){
            // Posts that arrive after a pause or finish do nothing.
            if(!resumed||host.isFinishing()||host.isDestroyed())return;
            // Without window focus, nothing is shown or fetched and the attempt is retried every
            // 15 s.
            if(!host.hasWindowFocus()){schedule(15_000L);return;}

            SharedPreferences ota=host.getSharedPreferences("wiwyxuper_ota",Context.MODE_PRIVATE);
            // A release fetched while the activity lacked focus is shown now, before deciding
            // whether a new fetch is due.
            showReadyRelease(ota);
            long attemptTime=System.currentTimeMillis();
            if(!OtaDailySchedule.isDue(attemptTime,ota.getLong(LAST_AUTO_ATTEMPT,0L),TimeZone.getDefault())){scheduleNextCheck();return;}
            // Another activity's check is running, so this one retries in 30 s.
            if(!CHECKING.compareAndSet(false,true)){schedule(30_000L);return;}

            // Only the application context goes to the worker for the package queries.
            Context app=host.getApplicationContext();
            WORK.execute(()->{
                OtaRelease release=null;
                try {
                    // The attempt time is committed synchronously before fetching, so a failed
                    // fetch still counts as this slot's attempt instead of being retried in a
                    // loop. If the commit fails, nothing is fetched.
                    if(ota.edit().putLong(LAST_AUTO_ATTEMPT,attemptTime).commit()){
                        OtaRelease fetched=fetch();
                        // The release is stored even when it is not newer, so pending follows the
                        // latest remote version; isNewer also gets the device SDK.
                        remember(app,fetched);
                        if(fetched.isNewer(installed(app),Build.VERSION.SDK_INT))release=fetched;
                    }
                } catch(Exception ignored) {
                } finally { CHECKING.set(false); }
                OtaRelease ready=release;
                // The activity may have been destroyed or paused while the fetch ran.
                ui.post(()->{
                    if(host.isDestroyed())return;
                    updateBell(host);
                    // The release is kept even when not resumed, so a later run shows it through
                    // showReadyRelease.
                    readyRelease=ready;
                    if(!resumed||host.isFinishing())return;
                    if(!host.hasWindowFocus()){schedule(15_000L);return;}
                    showReadyRelease(ota);
                    scheduleNextCheck();
                });
            });
        }
        /**
         * Each resume refreshes the badge and starts a check 15 s later.
         */
        @Override public void onActivityResumed(Activity activity){if(activity==host){resumed=true;updateBell(host);schedule(15_000L);}}
        @Override public void onActivityPaused(Activity activity){if(activity==host){resumed=false;ui.removeCallbacks(this);}}
        /**
         * The watcher removes itself fully, so a re-created activity instance needs attach again.
         */
        @Override public void onActivityDestroyed(Activity activity){if(activity==host){resumed=false;ui.removeCallbacksAndMessages(null);WATCHERS.remove(host);host.getApplication().unregisterActivityLifecycleCallbacks(this);}}
        @Override public void onActivityCreated(Activity activity,Bundle b){}
        @Override public void onActivityStarted(Activity activity){}
        @Override public void onActivityStopped(Activity activity){}
        @Override public void onActivitySaveInstanceState(Activity activity,Bundle b){}
    }
    private OtaUpdater(){}
    static void open(Context context){context.startActivity(new Intent(context,OtaActivity.class));}
    static void remember(Context context,OtaRelease release){
        context.getSharedPreferences("wiwyxuper_ota",Context.MODE_PRIVATE).edit()
            .putInt("available_version",release.versionCode).putInt("available_sdk",release.minSdk).apply();}
    /**
     * Returns false when no version was ever stored, since 0 never exceeds the installed
     * versionCode; the SDK minimum defaults to N.
     */
    private static boolean pending(Context context){
        SharedPreferences ota=context.getSharedPreferences("wiwyxuper_ota",Context.MODE_PRIVATE);
        try {return ota.getInt("available_version",0)>installed(context)&&
            ota.getInt("available_sdk",Build.VERSION_CODES.N)<=Build.VERSION.SDK_INT;
        } catch(PackageManager.NameNotFoundException e){return false;}
    }
    /**
     * Returns false when nothing is pending so the caller keeps its normal bell action; otherwise
     * it gives OtaUi.showBell an update action and a messages action, and returns true.
     */
    public static boolean bellClicked(Activity activity){
        if(!pending(activity))return false;
        OtaUi.showBell(activity,()->open(activity),()->{
            // Opens the host activity's own messages screen through its static handler
            try{Method m=activity.getClass().getDeclaredMethod("I6",activity.getClass());
                m.setAccessible(true);m.invoke(null,activity);}
            catch(Exception e){Toast.makeText(activity,"No se pudieron abrir los mensajes.",Toast.LENGTH_SHORT).show();}
        });
        return true;
    }
    /**
     * Finds the bell by resource name at runtime and returns early when it is missing or its
     * parent is not a FrameLayout, because the badge is added as a sibling there. The tag lets
     * repeated calls reuse one badge, which is created only when first needed and then only
     * toggled.
     */
    private static void updateBell(Activity activity){
        int id=activity.getResources().getIdentifier("mImgMessage","id",activity.getPackageName());
        View bell=id==0?null:activity.findViewById(id);
        if(bell==null||!(bell.getParent() instanceof FrameLayout))return;
        FrameLayout parent=(FrameLayout)bell.getParent();View dot=parent.findViewWithTag("wiwyxuper_ota_badge");
        boolean show=pending(activity);
        if(dot==null&&show){dot=new View(activity);dot.setTag("wiwyxuper_ota_badge");GradientDrawable d=new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);d.setColor(0xFFFF388A);float dp=activity.getResources().getDisplayMetrics().density;
            d.setStroke(Math.max(1,Math.round(dp)),0xFF0B0B0F);dot.setBackground(d);
            // Hidden from accessibility because the bell's content description carries the update
            // state instead.
            dot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // At density 2.0 this is an 18 px circle with a 6 px left margin and a 2 px stroke,
            // pinned top-left.
            FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(Math.round(9*dp),Math.round(9*dp),Gravity.LEFT|Gravity.TOP);
            lp.leftMargin=Math.round(3*dp);parent.addView(dot,lp);}
        if(dot!=null)dot.setVisibility(show?View.VISIBLE:View.GONE);
        bell.setContentDescription(show?"Notificaciones. Actualización de WiwyXuper disponible":"Notificaciones");
    }
    /**
     * Checks start on onActivityResumed; an activity that is already resumed and showing when this is
     * called is checked as a resume would.
     */
    public static void attach(Activity activity){
        if(WATCHERS.containsKey(activity))return;
        AutoCheck watcher=new AutoCheck(activity);
        WATCHERS.put(activity,watcher);
        activity.getApplication().registerActivityLifecycleCallbacks(watcher);
        if(activity.getWindow().getDecorView().isShown())watcher.onActivityResumed(activity);
    }
    static int installed(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
    }
    /**
     * Redirects are not followed, so any 3xx fails. Only a 200 returns an open connection, which
     * the caller must disconnect. A 404 on the endpoint itself becomes FileNotFoundException,
     * apart from every other failure.
     */
    static HttpURLConnection connect(URL url) throws IOException {
        HttpURLConnection c=(HttpURLConnection)url.openConnection();
        c.setInstanceFollowRedirects(false);c.setConnectTimeout(10_000);c.setReadTimeout(20_000);
        c.setRequestProperty("Accept-Encoding","identity");c.setRequestProperty("User-Agent","WiwyXuper-OTA/1");
        int status=c.getResponseCode();
        if(status==HttpURLConnection.HTTP_OK)return c;
        if(status==HttpURLConnection.HTTP_NOT_FOUND&&ENDPOINT.equals(c.getURL().toExternalForm())){c.disconnect();throw new FileNotFoundException();}
        c.disconnect();throw new IOException("Servidor de actualizaciones no disponible.");
    }
    /**
     * The body is capped at 32768 bytes: a chunk that would pass the cap aborts before it is
     * written.
     */
    static OtaRelease fetch() throws Exception {
        java.net.URL url=new java.net.URL(ENDPOINT);
        java.net.HttpURLConnection connection=connect(url);
        try(java.io.InputStream in=connection.getInputStream();java.io.ByteArrayOutputStream out=new java.io.ByteArrayOutputStream()) {
            byte[] buffer=new byte[4096];int read;
            while((read=in.read(buffer))!=-1) {
                if(out.size()+read>32*1024)throw new IOException("Respuesta de actualización inválida.");
                out.write(buffer,0,read);
            }
            return OtaRelease.parse(new String(out.toByteArray(),StandardCharsets.UTF_8),url);
        } finally { connection.disconnect(); }
    }
    interface Progress { void update(int percent); }
    /**
     * Streams into update.part while hashing and calls progress only when the integer percent
     * changes. Cancel is checked once per chunk, and going over release.size aborts early. A size
     * of 0 throws on the first byte, before the division. On success update.part is renamed to
     * update.apk. The finally deletes update.part, which only leaves anything to remove after a
     * failure.
     */
    static File download(Context context,OtaRelease release,AtomicBoolean cancel,Progress progress) throws Exception {
        File dir=new File(context.getCacheDir(),"wiwyxuper-ota");
        if(!dir.isDirectory()&&!dir.mkdirs())throw new IOException("No hay espacio disponible.");
        File partial=new File(dir,"update.part"),apk=new File(dir,"update.apk");
        java.net.HttpURLConnection connection=connect(release.url);
        try{
            MessageDigest digest=MessageDigest.getInstance("SHA-256");
            long total=0;
            try(java.io.InputStream in=connection.getInputStream();java.io.FileOutputStream out=new java.io.FileOutputStream(partial)){
                byte[] buffer=new byte[32*1024];int read,last=-1;
                while((read=in.read(buffer))!=-1){
                    if(cancel.get())throw new IOException("Descarga cancelada.");
                    total+=read;if(total>release.size)throw new IOException("Tamaño de APK inválido.");
                    out.write(buffer,0,read);digest.update(buffer,0,read);
                    int value=(int)(total*100/release.size);if(value!=last)progress.update(last=value);
                }
                // Flushes the file to disk before it is verified and renamed.
                out.getFD().sync();
            }
            // hex gives lowercase digits, so release.sha256 must match exactly, case included.
            if(total!=release.size||!hex(digest.digest()).equals(release.sha256))
                throw new IOException("La descarga no pasó la verificación.");
            verifyApk(context,partial,release);
            if(apk.exists()&&!apk.delete())throw new IOException("No se pudo preparar la instalación.");
            if(!partial.renameTo(apk))throw new IOException("No se pudo guardar la actualización.");
            return apk;
        } finally { connection.disconnect();partial.delete(); }
    }
    /**
     * Rejects the archive unless it parses, has this package name and exactly the advertised
     * versionCode, is newer than the installed build, and both sides have exactly one signature
     * and they are equal.
     */
    private static void verifyApk(Context context,File file,OtaRelease release) throws Exception {
        PackageManager pm=context.getPackageManager();
        PackageInfo remote=pm.getPackageArchiveInfo(file.getAbsolutePath(),PackageManager.GET_SIGNATURES);
        PackageInfo local=pm.getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES);
        if(remote==null||!context.getPackageName().equals(remote.packageName)||remote.versionCode!=release.versionCode||
            remote.versionCode<=local.versionCode||remote.signatures==null||local.signatures==null||
            remote.signatures.length!=1||local.signatures.length!=1||!remote.signatures[0].equals(local.signatures[0]))
            throw new IOException("Esta APK no corresponde a la versión y firma de WiwyXuper.");
    }
    /**
     * The & 0xff avoids sign extension, so a byte of -1 becomes "ff", not "ffffffff".
     */
    private static String hex(byte[] bytes){StringBuilder s=new StringBuilder();for(byte item:bytes)
        s.append(String.format(Locale.ROOT,"%02x",item&0xff));return s.toString();}
}
