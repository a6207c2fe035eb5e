package com.dravetix.position;

// Called by LocationLooperService to ask the bound home screen for one location fix.
interface IServiceLocationCommunicationCallback {
    void requestLocation();
}
