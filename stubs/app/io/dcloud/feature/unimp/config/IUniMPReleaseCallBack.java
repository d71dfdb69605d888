// Stand-in for the DCloud uni-app mini-program engine, a host program not rebuilt here: a release
// copies the wgt package into the run path; opening a mini program shows which app and page it was
// asked for.
package io.dcloud.feature.unimp.config;

public interface IUniMPReleaseCallBack {
    /** code 1: released; -1: failed, with the reason in args. */
    void onCallBack(int code, Object args);
}
