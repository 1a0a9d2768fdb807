package in.ralnedex.ipunch;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name used to limit who can deliver GCM messages to this package.
     */
    public final static class permission {
        public static final String C2D_MESSAGE = "in.ralnedex.ipunch.permission.C2D_MESSAGE";
    }
}
