// Stand-in for the Everisk SDK's service callback: gets the heartbeat of the service it was registered for
// (its Type's number, the timeout in milliseconds and the data that the game passes on to its server).
package com.misarel.everisk.core;

public interface RiskCallBack {
    void onHeartBeat(int type, int timeout, byte[] data);
}
