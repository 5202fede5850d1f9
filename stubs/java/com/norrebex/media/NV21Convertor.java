// Stand-in for the NV21 to encoder-colour-format converter of the media engine; nothing calls into it.
package com.norrebex.media;

public class NV21Convertor {
}
