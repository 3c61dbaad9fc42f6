/*
 * Stand-in for the maker's native library bxl_common, which MPosControllerLookup loads with
 * System.loadLibrary("bxl_common"). Nothing in the build calls into it, so it is empty; the Maven build
 * compiles it into ${project.build.directory}/native/libbxl_common.so.
 */
