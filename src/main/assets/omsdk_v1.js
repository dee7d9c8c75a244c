// Stand-in: the OM measurement SDK's JavaScript service script (omsdk_v1.js, not available here).
// The renderer injects it into MRAID pages and hands it to the native OM session; this placeholder
// defines nothing and measures nothing.
