/* Stand-in for libmsaoaidsec.so, the native part of an outside device-id SDK that can't be had
 * here. ToolsUtil.init only loads it; the build compiles this file so that the load succeeds. */
int msaoaidsec_stand_in(void) { return 0; }
