package com.norrebex.media;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with AVTranscoder left uninstrumented: instrumented, its System.loadLibrary calls are
 * no-ops and its native methods are renamed, so the stand-in engine (stubs/jni, on java.library.path)
 * would never be reached.
 */
public class NativeMediaTestRunner extends RobolectricTestRunner {

    public NativeMediaTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass("com.norrebex.media.AVTranscoder").build();
    }
}
