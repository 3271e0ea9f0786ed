package com.torteren.mobilelocationtracker.whoscallshowcallerid;

import standin.StandInServer;

/** Starts what the app talks to on this machine, before the app starts: the stand-in server. */
public class StandIns {
    public static String start() throws Exception {
        return StandInServer.start(0);
    }
}
