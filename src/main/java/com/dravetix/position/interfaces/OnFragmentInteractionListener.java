package com.dravetix.position.interfaces;

/**
 * Implemented by the hosting activity; onSlideBar toggles its side drawer.
 */
public interface OnFragmentInteractionListener {

    void onSlideBar();
}
