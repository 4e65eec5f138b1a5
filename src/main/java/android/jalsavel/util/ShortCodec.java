/*
 * Compresses 16-bit PCM samples to 8-bit G.711 A-law codes. encodeSample drops the low three bits,
 * folds a negative value to its magnitude, and finds the segment with searchIndex over TABLE. It
 * then packs the segment with four mantissa bits and XORs the result with a sign mask; for
 * example, 1000 becomes 125, which is segment 2, giving 0x2F ^ 0xD5 = 0xFA. encodeAll applies this
 * to each sample of a frame. decodeSamples does not expand A-law codes; it rebuilds shorts from
 * little-endian byte pairs.
 */
package android.jalsavel.util;

/**
 * 短音频编码算法，基于g.711的alaw编码在安卓手机上的实现
 */
public class ShortCodec {

    /**
     * 上限量化值
     */
    private static short[] TABLE = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF }; // G.711 A-law 各段上限

    /**
     * Returns the first index whose bound is at least value, or length if none is. For example,
     * 125 passes 0x1F and 0x3F and gives index 2.
     */
    public static short searchIndex(short value, short[] table, short length){
        short shortRet = length;
        for(short i = 0; i < length; i++){
            if ( value <= table[i]){
                shortRet = i;
                break;
            }
        }
        return shortRet;
    }

    private final byte HIGH_INIT = 0x70;
    private final byte LOW_INIT = (byte)0x80;
    private final static byte SHIFT_AMOUNT = 4;
    private final static byte BIT_MASK = (byte)0x0F;

    /**
     * 根据一个短音频数据计算出编码之后的字节
     * @param sample pcm音频数据
     * @return 编码之后的字节
     */
    public static byte encodeSample(short sample){
        short sVal;
        byte mask;
        byte seg;
        byte retVal;

        sVal = (short)(sample >> 3);

        if(sVal >= 0){
            mask = (byte)0xD5;
        }else{
            mask = 0x55;
            // For a negative value, -v - 1 gives the magnitude without overflow. For example,
            // sample -8 gives -1, which becomes 0 and encodes as 0x55.
            sVal = (short)(-sVal - 1);
        }

        seg = (byte)searchIndex(sVal, TABLE, (short)8);

        if (seg >= 8){
            retVal = (byte)(0x7F & mask);
        } else{
            retVal = (byte)(seg << SHIFT_AMOUNT);
            // Segments 0 and 1 both shift by 1, so they share the same step size.
            if(seg < 2){
                retVal |= (byte)((sVal >> 1) & BIT_MASK);
            }else{
                retVal |= (byte)((sVal >> seg) & BIT_MASK);
            }

            retVal ^= mask;
        }

        return retVal;
    }

    /**
     * A null frame throws. An empty frame returns an empty array.
     */
    public static byte[] encodeAll(short[] frame) throws RuntimeException{
        byte[] encodedData;

        if (frame == null){
            throw new RuntimeException("invalid input!!");
        }

        encodedData = new byte[frame.length];

        int i = 0;
        for(short sample : frame){
            encodedData[i] = encodeSample(sample);
            i++;
        }
        return encodedData;
    }

    public static short[] decodeSamples(byte[] encodedBytes, int length) {
        short[] decodedShorts = new short[length];

        for (int i = 0; i < decodedShorts.length; i++) {
            // Reads bytes 2i and 2i+1, so length must be at most encodedBytes.length / 2. For
            // example, {0x34, 0x12} gives 0x1234.
            int high_byte = encodedBytes[2 * i + 1] & 0xFF;
            int low_byte = encodedBytes[2 * i] & 0xFF;
            decodedShorts[i] = (short) ((high_byte << 8) | low_byte);
        }

        return decodedShorts;
    }
}
