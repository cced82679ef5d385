// Stand-in for Universal Image Loader's "where the bitmap came from" marker given to displayers.
package com.nostra13.universalimageloader.core.assist;

public enum LoadedFrom { NETWORK, DISC_CACHE, MEMORY_CACHE }
