package com.dravetix.position;

import com.dravetix.position.IServiceLocationCommunicationCallback;

// Served by LocationLooperService: while started it calls requestLocation() on the callback on a timer.
interface IServiceLocationCommunication {
    void registerCallback(IServiceLocationCommunicationCallback cb);
    void startRequest();
    void stopRequest();
}
