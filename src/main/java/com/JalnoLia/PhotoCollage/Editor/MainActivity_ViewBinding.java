/*
 * ButterKnife view binding for MainActivity. The constructor looks up the toolbar, drawer and
 * navigation view and assigns them into the activity's fields. It attaches debouncing click
 * listeners to six buttons, each forwarding to the matching onClick method of the activity. It
 * keeps each button so unbind can detach the listeners and clear the activity's fields, and unbind
 * may run only once.
 */
package com.JalnoLia.PhotoCollage.Editor;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.JalnoLia.PhotoCollage.Editor.ui.ToolbarView;
import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View viewSquare;

    private View viewSnapPic;

    private View viewCollage;

    private View viewAlbum;

    private View viewMakeVideo;

    private View viewBestApp;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is absent or the view has another type, naming
        // the field in its message.
        target.mToolbarView = Utils.findRequiredViewAsType(source, R.id.mMainToolbar, "field 'mToolbarView'", ToolbarView.class);
        target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source,
                R.id.nav_view, "field 'navigationView'", NavigationView.class);
        view = Utils.findRequiredView(source, R.id.btnSquare, "method 'onClickSquare'");
        viewSquare = view;
        // DebouncingOnClickListener drops clicks that arrive before the previous one has been
        // released on the main thread, so a rapid double tap starts only one activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSquare();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSnapPic, "method 'onClickSnapPic'");
        viewSnapPic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSnapPic();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCollage, "method 'onClickCollage'");
        viewCollage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCollage();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnAlbumMain, "method 'onClickAlbum'");
        viewAlbum = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAlbum();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnMakeVideo, "method 'onClickMakeVideo'");
        viewMakeVideo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMakeVideo();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBestApp, "method 'onClickBestApp'");
        viewBestApp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBestApp();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied and then cleared, so a second unbind finds null and throws
        // IllegalStateException.
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbarView = null;
        target.drawer = null;
        target.navigationView = null;

        // Removing the listeners stops the buttons from keeping references to the activity after
        // unbinding.
        viewSquare.setOnClickListener(null);
        viewSquare = null;
        viewSnapPic.setOnClickListener(null);
        viewSnapPic = null;
        viewCollage.setOnClickListener(null);
        viewCollage = null;
        viewAlbum.setOnClickListener(null);
        viewAlbum = null;
        viewMakeVideo.setOnClickListener(null);
        viewMakeVideo = null;
        viewBestApp.setOnClickListener(null);
        viewBestApp = null;
    }
}
