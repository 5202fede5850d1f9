/*
 * Stand-in for the codec libraries AVTranscoder loads before libenrichmedia (libx264.148, libyuv,
 * libopenh264, libijkffmpeg): the stand-in engine (enrichmedia.c) needs none of their code, so each is
 * built from this empty unit only so that its System.loadLibrary call succeeds.
 */
typedef int empty_library;
