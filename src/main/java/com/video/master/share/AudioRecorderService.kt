package com.video.master.share

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.MediaRecorder
import android.os.Environment
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import java.io.File
import java.io.IOException

class AudioRecorderService : Service() {

    private var mediaRecorder:MediaRecorder? = null

    companion object{
        const val TAG = "MediaRecording"
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Records from the microphone while the service runs; stopping the service ends and frees the
     * recording.
     */
    override fun onStartCommand(intent: Intent, flags:Int, startId: Int): Int {

        val notificationIntent = Intent(this, MainActivity::class.java)
        notificationIntent.putExtra("abc", 1)
        val pendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification: Notification =
                NotificationCompat.Builder(this, App.CHANNEL_ID)
                        .setContentTitle(resources.getString(R.string.app_name))
                        .setContentText("Recording...")
                        .setSmallIcon(R.drawable.app_logo)
                        .setContentIntent(pendingIntent)
                        .build()

        try {
            recordStart()
        } catch (e: IOException) {
            e.printStackTrace()
            // prepare failed: the recorder never started, so it is freed here and not stopped.
            releaseRecorder()
        }
        // Foreground state with this notification keeps the service, and so the recording, alive
        // in the background. Without a recorder nothing is recorded, so the service ends.
        startForeground(1,notification)
        if (mediaRecorder == null) stopSelf()
        // If the system kills the service it is not restarted, so recording does not resume.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        recordStop()
        releaseRecorder()
    }

    @Throws(IOException::class)
    private fun recordStart(){

        val sdCard = Environment.getExternalStorageDirectory()
        val folder = File(sdCard, "com.video.master.share")
        if (!folder.exists()){
            folder.mkdir()
        }


        var recordFile:File
        try {
            // Gets a unique file name in the folder; on failure no recorder is created, so
            // onDestroy has nothing to stop.
            recordFile = File.createTempFile("sound", ".3gp", folder)
        }
        catch (e:IOException){
            Log.e(TAG,"external storage error")
            return
        }

        mediaRecorder = MediaRecorder()
        mediaRecorder?.apply {
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // before start.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setOutputFile(recordFile.absolutePath)
            prepare()
            start()
        }

    }



    private fun recordStop(){
        mediaRecorder?.stop()
        mediaRecorder?.release()
        mediaRecorder = null
    }

    private fun releaseRecorder(){
        mediaRecorder?.release()
        mediaRecorder = null
    }

}
