// Stand-in for the publishing library's audio player view: shows the audio length and plays the URL with MediaPlayer when tapped.
package com.tormevex.publish.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PublishAudioPlayer extends TextView implements View.OnClickListener {
    private String url;
    private MediaPlayer player;

    public PublishAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Shows the length in seconds, e.g. 12".
     */
    public void setAudioLength(long seconds) {
        setText(seconds + "\"");
    }

    /**
     * Sets the audio to play. remote tells a URL from a local path; MediaPlayer takes both alike.
     * A new audio stops the one playing.
     */
    public void a(String url, boolean remote) {
        if (!url.equals(this.url)) {
            stop();
        }
        this.url = url;
    }

    /**
     * A tap starts the audio, or stops it while it plays.
     */
    @Override
    public void onClick(View v) {
        if (player != null) {
            stop();
            return;
        }
        if (url == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
        } catch (Exception e) {
            stop();
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        player.prepareAsync();
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
