/*
 * Handles taps on rows of the search fragment's track list. Download and play first check the
 * network and show a server-error message when offline. Download then asks for confirmation in a
 * dialog, while play passes the track and the fragment's list to the activity's player. Clicking
 * or playing a track also publishes the fragment's list as the shared currentTracks, which later
 * page loads in SearchFragment read.
 */
package app.music;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.skylarapps.music.player.R;

import app.launch.DownloadConfirmation;
import app.launch.DownloadRequest;
import app.launch.MainActivity;

final class TrackActionListener implements TrackAdapter.TrackAdapterListener {
    private final SearchFragment fragment;
    TrackActionListener(SearchFragment fragment) { this.fragment = fragment; }
    @Override
    public void onDownloadClick(final Song currentTrack) {
        fragment.hideKeyboard();
        ConnectivityManager connManager =  (ConnectivityManager) fragment.getActivity().getSystemService(HostActivity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        boolean connectionAvailable = (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
        // When offline, no request is built and no dialog appears.
        if(!connectionAvailable){
            fragment.showMessage(R.string.info_server_error);
            return;}

        MainActivity activity = (MainActivity) fragment.getActivity();
        DownloadRequest request = new DownloadRequest(activity, currentTrack);
        DownloadConfirmation confirmation = new DownloadConfirmation(activity, request);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(-1);
        // The dialog is not cancelable, so it closes only through one of its two buttons, and both
        // share the same confirmation.
        builder.setTitle(R.string.title_confirm).setMessage(R.string.info_download)
                .setCancelable(false)
                .setPositiveButton(R.string.edit_mp3_ok, new DownloadPositiveListener(confirmation))
                .setNegativeButton(R.string.edit_mp3_cancel, new DownloadNegativeListener(confirmation));
        final AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onTrackClick(Song currentTrack) {
        // This shares the same list object rather than a copy, so later appends to tracks also
        // show in currentTracks.
        SearchFragment.currentTracks = fragment.tracks;
        fragment.hideKeyboard();
    }

    @Override
    public void onTrackLongClick(Song currentTrack) {
    }

    @Override
    public void onPlayClick(Song currentTrack) {
        fragment.hideKeyboard();
        ConnectivityManager connManager =  (ConnectivityManager) fragment.getActivity().getSystemService(HostActivity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        boolean connectionAvailable = (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
        if(!connectionAvailable){
            fragment.showMessage(R.string.info_server_error);
            return;}
        ((MainActivity) fragment.getActivity()).playSong(currentTrack, fragment.tracks, false);
        SearchFragment.currentTracks = fragment.tracks;
        // With append mode false, the next page load sets currentTracks to that page's result
        // alone instead of adding to it, while tracks keeps growing.
        SearchFragment.appendMode = false;
    }
}//End class
