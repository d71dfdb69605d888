// Stand-in for the DCloud uni-app mini-program engine, a host program not rebuilt here: a release
// copies the wgt package into the run path; opening a mini program shows which app and page it was
// asked for.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    String getAppid();
}
