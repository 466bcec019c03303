/*
 * Shows tutorial pages in a RecyclerView. Each page pairs an HTML title and body with one YouTube
 * video id taken from a parallel list at the same position. Binding wires that id into a
 * YouTubePlayerView, through a listener that loads and plays the video once the player is ready.
 * It also wires it into a WebView that loads the video's embed page. currentPage is set from
 * outside and read in the player callbacks, so the current page's video restarts at zero and
 * loops. The activity must be a ComponentActivity for lifecycle observation and a BaseActivity for
 * error dialogs.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.BaseActivity;
import com.belvinor.pinshiftmanager.helper.Utils;

import java.util.ArrayList;

public class TutorialAdaptor extends RecyclerView.Adapter<TutorialAdaptor.TutorialHolder> {

    /**
     * titles and youTubeId are parallel lists. getItemCount uses titles, so youTubeId must be at
     * least as long or binding throws an index error.
     */
    ArrayList<Pair<String, String>> titles;
    ArrayList<String> youTubeId ;
    Activity activity;
    /**
     * Must stay a valid index into youTubeId, since the player callbacks read
     * youTubeId.get(currentPage).
     */
    int currentPage = 0;

    /**
     * Gives empty lists and no activity; the adapter reports zero items, so onBindViewHolder,
     * which needs the activity, is not reached.
     */
    public TutorialAdaptor() {
        this.titles = new ArrayList<>();
        this.youTubeId = new ArrayList<>();
    }

    public TutorialAdaptor( Activity activity , ArrayList<Pair<String , String>> titles , ArrayList<String> youTubeId ) {
        this.activity = activity;
        this.titles = titles;
        this.youTubeId = youTubeId;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @NonNull
    @Override
    public TutorialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate( R.layout.view_holder_tutorial_view , parent , false );

        return new TutorialHolder( view );
    }

    @Override
    public void onBindViewHolder(TutorialHolder holder, int position) {
        Pair<String , String> title = titles.get( position );
        String youtubeId = youTubeId.get( position );

        // A null title pair or id skips binding, leaving a recycled holder showing its previous
        // page.
        if( title != null && youtubeId != null ) {
            holder.tvTitle.setText( Html.fromHtml( title.first ) );
            holder.tvContent.setText( Html.fromHtml( title.second ) );

            ((ComponentActivity) activity).getLifecycle().addObserver( holder.yTpvTutorial );

            // A new listener is built on each bind so it captures this position's id and this
            // holder.
            YouTubePlayerListener listener = new YouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    Log.d( getClass().getName() , "youTube onReady" );
                    holder.youTubePlayer = youTubePlayer;
                    youTubePlayer.loadVideo( youtubeId ,0 );
                    // Pages are matched by id string, so when two pages share an id both count as
                    // the current one.
                    if( youTubeId.get( currentPage ).equals( youtubeId ) ) {
                        youTubePlayer.seekTo( 0 );
                    }
                    youTubePlayer.play();
                    holder.yTpvTutorial.setForeground( ContextCompat.getDrawable( activity , R.color.colorTransparent ) );
                    holder.cvTutorial.setCardBackgroundColor( activity.getResources().getColor( R.color.colorTransparent ) );
                    holder.vTutorial.setBackgroundTintList( ColorStateList.valueOf( activity.getResources().getColor( R.color.colorSearchBarBg ) ) );
                }

                @Override
                public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState playerState) {
                    Log.d( getClass().getName() , "youTube onStateChange" );
                    // Loops only the current page's video: when it ends the player seeks back to
                    // 0, while videos on other pages stay ended.
                    if( youTubeId.get( currentPage ).equals( youtubeId ) && playerState.equals( PlayerConstants.PlayerState.ENDED ) ) {
                            youTubePlayer.seekTo( 0 );
                        }
                }

                @Override
                public void onPlaybackQualityChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackQuality playbackQuality) {
                    Log.d( getClass().getName() , "youTube onPlaybackQualityChange" );
                }

                @Override
                public void onPlaybackRateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackRate playbackRate) {
                    Log.d( getClass().getName() , "youTube onPlaybackRateChange" );
                }

                @Override
                public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError playerError) {
                    Log.d( getClass().getName() , "youTube onError" );
                }

                @Override
                public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float v) {

                }

                @Override
                public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float v) {
                    Log.d( getClass().getName() , "youTube onVideoDuration" );
                }

                @Override
                public void onVideoLoadedFraction(@NonNull YouTubePlayer youTubePlayer, float v) {

                }

                @Override
                public void onVideoId(@NonNull YouTubePlayer youTubePlayer, @NonNull String s) {
                    Log.d( getClass().getName() , "youTube onVideoId" );
                }

                @Override
                public void onApiChange(@NonNull YouTubePlayer youTubePlayer) {
                    Log.d( getClass().getName() , "youTube onApiChange" );
                }
            };

            // A recycled holder still carries the listener from its previous page; removing it
            // first keeps that listener from loading the old id.
            if( holder.playerListener != null ) {
                holder.yTpvTutorial.removeYouTubePlayerListener( holder.playerListener );
            }
            holder.playerListener = listener;
            holder.yTpvTutorial.addYouTubePlayerListener( listener );
            // If this holder's player became ready on an earlier bind, onReady is called directly
            // with the cached player so the new id loads without waiting for another ready
            // callback.
            if( holder.youTubePlayer != null ) {
                listener.onReady( holder.youTubePlayer );
            }

            // JavaScript is enabled for the embed page, which is loaded with this same video id.
            holder.wvTutorial.getSettings().setJavaScriptEnabled(true);
            holder.wvTutorial.setWebViewClient( new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Utils.showFailDialog( (BaseActivity) activity , description , 1500 );
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Only main-frame failures are forwarded to the older overload, which shows a
                    // fail dialog with 1500 as its duration; sub-resource failures are ignored.
                    if( request.isForMainFrame() ) {
                        onReceivedError( view , error.getErrorCode() , error.getDescription().toString() , request.getUrl().toString() );
                    }
                }
            });
            holder.wvTutorial.loadUrl( "https://www.youtube.com/embed/" + youtubeId );
        }
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class TutorialHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvContent;
        CardView cvTutorial;
        View vTutorial;
        YouTubePlayerView yTpvTutorial;
        WebView wvTutorial;
        YouTubePlayerListener playerListener;
        YouTubePlayer youTubePlayer;

        /**
         * The player view hides the video title and enters full screen once, when the holder is
         * created, not on each bind.
         */
        public TutorialHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById( R.id.tv_tutorial_title );
            tvContent = itemView.findViewById( R.id.tv_tutorial_content );
            cvTutorial = itemView.findViewById( R.id.cv_tutorial_player );
            vTutorial = itemView.findViewById( R.id.v_tutorial_player );
            yTpvTutorial = itemView.findViewById( R.id.yTpv_tutorial_player );
            yTpvTutorial.getPlayerUiController().showVideoTitle( false );
            yTpvTutorial.enterFullScreen();
            wvTutorial = itemView.findViewById( R.id.wv_tutorial_player );
        }
    }
}
