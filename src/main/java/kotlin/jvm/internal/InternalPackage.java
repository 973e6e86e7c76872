package kotlin.jvm.internal;

import java.util.Iterator;

import jet.runtime.typeinfo.JetValueParameter;

import kotlin.BooleanIterator;
import kotlin.ByteIterator;
import kotlin.CharIterator;
import kotlin.DoubleIterator;
import kotlin.FloatIterator;
import kotlin.IntIterator;
import kotlin.LongIterator;
import kotlin.ShortIterator;

import org.jetbrains.annotations.NotNull;

@KotlinPackage(abiVersion = 15, data = "r\u0006)\tAKC\u0002B]fTaa[8uY&t'\u0002C5uKJ\fGo\u001c:\u000b\u000b\u0005\u0014(/Y=\u000b\u000b\u0005\u0013(/Y=\u000b\u0011%#XM]1u_JTAA[1wC*!Q\u000f^5m\u0015\u0011a\u0017M\\4\u000b\r=\u0013'.Z2u\u0015\u0019Je\u000e^3s]\u0006d\u0007+Y2lC\u001e,W&\u0011:sCfLE/\u001a:bi>\u0014XfN\u001b6aM\u0012W'\u000e\u0006\r\u0005>|G.Z1o\u0003J\u0014\u0018-\u001f\u0006\u0010\u0005>|G.Z1o\u0013R,'/\u0019;pe*9\u0013J\u001c;fe:\fG\u000eU1dW\u0006<W-L!se\u0006L\u0018\n^3sCR|'o]\u00174i\u0011,\u0014m\u000e\u001b7\u0015%\u0011\u0015\u0010^3BeJ\f\u0017P\u0003\u0007CsR,\u0017\n^3sCR|'OC\u0005DQ\u0006\u0014\u0018I\u001d:bs*a1\t[1s\u0013R,'/\u0019;pe*YAi\\;cY\u0016\f%O]1z\u00159!u.\u001e2mK&#XM]1u_JT!B\u00127pCR\f%O]1z\u001551En\\1u\u0013R,'/\u0019;pe*A\u0011J\u001c;BeJ\f\u0017PC\u0006J]RLE/\u001a:bi>\u0014(\"\u0003'p]\u001e\f%O]1z\u00151auN\\4Ji\u0016\u0014\u0018\r^8s\u0015)\u0019\u0006n\u001c:u\u0003J\u0014\u0018-\u001f\u0006\u000e'\"|'\u000f^%uKJ\fGo\u001c:i\u0004)\u0011\u0001C\u0001\u0006\u0007\u0011\u0001\u0001\u0012\u0001\u0007\u0001\u000b\r!\u0001\u0001#\u0002\r\u0001\u0015\u0019A\u0001\u0001\u0005\u0004\u0019\u0001)\u0011\u0001c\u0002\u0006\u0005\u0011\u0011\u0001\u0002B\u0003\u0003\t\u000bA1!\u0002\u0002\u0005\u0005!%QA\u0001C\u0004\u0011\u0015)1\u0001\u0002\u0001\t\r1\u0001Qa\u0001\u0003\u0001\u0011\u001ba\u0001!\u0002\u0002\u0005\u0001!5Qa\u0001\u0003\u0001\u0011\u001fa\u0001!B\u0002\u0005\u0001!AA\u0002A\u0003\u0003\t\u0001A\u0001\"B\u0002\u0005\u0001!EA\u0002A\u0003\u0004\t\u0001A\u0011\u0002\u0004\u0001\u0006\u0005\u0011\u0001\u0001\"C\u0003\u0004\t\u0001A\u0019\u0002\u0004\u0001\u0006\u0007\u0011\u0001\u0001B\u0003\u0007\u0001\u000b\t!\u0001\u0001\u0003\u0006\u0006\u0007\u0011\u0001\u0001R\u0003\u0007\u0001\u000b\r!\u0001\u0001C\u0006\r\u0001\u0015\u0011A\u0001\u0001\u0005\f\u000b\r!\u0001\u0001c\u0006\r\u0001\u0015\u0019A\u0001\u0001\u0005\r\u0019\u0001)!\u0001\u0002\u0001\t\u0019\u0015\u0019A\u0001\u0001E\r\u0019\u0001)1\u0001\u0002\u0001\t\u001b1\u0001QA\u0001\u0003\u0001\u00115)1\u0001\u0002\u0001\t\u001c1\u0001Qa\u0001\u0003\u0001\u00119a\u0001!\u0002\u0002\u0005\u0001!qQQ\n\u0003\u0004#\u0019!\u0001\u0001\u0003\u0001\u0016\u0007\u0015\t\u0001\u0012\u0001G\u00011\u0007i:\u0002\u0002\u0001\t\u000559Q!\u0001\u0005\u0002\u0013\u0011I1!\u0002\u0002\u0005\u0002!\u0001\u0001k\u0001\u0001\"\u000f\u0015\t\u00012A\u0005\u0005\u0013\r)!\u0001\"\u0001\t\u0001E\u001ba\u0001b\u0001\n\u0003!\u0019QB\u0001\u0005\u0005\u0019\u0003A61BC\u0016\t\rA\u001a!(\u0004\u0005\u0001!\u0011QBA\u0003\u0002\u0011\u0013\u00016\u0001A\u0011\u0003\u000b\u0005AQ!U\u0002\u0007\t\u0007I\u0011\u0001c\u0003\u000e\u0005\u0011\u0005A\u0012\u0001-\u0004\u000f\u0015-Ba\u0001M\u0002;\u001b!\u0001\u0001\u0003\u0002\u000e\u0005\u0015\t\u0001B\u0002)\u0004\u0001\u0005\u0012Q!\u0001E\u0007#\u000e1A1A\u0005\u0002\u0011\u001di!\u0001b\u0001\r\u0002a\u001bq!b\u000b\u0005\u0007a\rQT\u0002\u0003\u0001\u0011\ti!!B\u0001\t\u0010A\u001b\u0001!\t\u0002\u0006\u0003!A\u0011k\u0001\u0004\u0005\u0004%\t\u0001\u0012C\u0007\u0003\t\u0005a\t\u0001W\u0002\b\u000bW!1\u0001g\u0001\u001e\u000e\u0011\u0001\u0001BA\u0007\u0003\u000b\u0005A\u0011\u0002U\u0002\u0001C\t)\u0011\u0001c\u0005R\u0007\u0019!\u0019!C\u0001\t\u00155\u0011A\u0001\u0002G\u00011\u000e9Q1\u0006\u0003\u00041\u0007ij\u0001\u0002\u0001\t\u00055\u0011Q!\u0001E\u000b!\u000e\u0001\u0011EA\u0003\u0002\u0011-\t6A\u0002C\u0002\u0013\u0005A9\"\u0004\u0002\u0005\u00071\u0005\u0001lA\u0004\u0006,\u0011\u0019\u00014AO\u0007\t\u0001A!!\u0004\u0002\u0006\u0003!a\u0001k\u0001\u0001\"\u0005\u0015\t\u0001\u0012D)\u0004\r\u0011\r\u0011\"\u0001\u0005\u000e\u001b\t!)\u0001$\u0001Y\u0007\u001d)Y\u0003B\u0002\u0019\u0004u5A\u0001\u0001\u0005\u0003\u001b\t)\u0011\u0001c\u0007Q\u0007\u0001\t#!B\u0001\t\u001dE\u001ba\u0001b\u0001\n\u0003!uQB\u0001C\u0004\u0019\u0003A6aBC\u0016\t\rA\u001a!(\u0004\u0005\u0001!\u0011QBA\u0003\u0002\u0011=\u00016\u0001A\u0011\u0003\u000b\u0005Ay\"U\u0002\u0007\t\u0007I\u0011\u0001\u0003\t\u000e\u0005\u0011\u0011A\u0012\u0001-\u0004\u000f\u0001")
public final class InternalPackage {
    @NotNull
    public static final <T> Iterator<T> iterator(@JetValueParameter(name = "array") @NotNull T[] array) {
        return InternalPackage_ArrayIterator_75503b55.iterator(array);
    }

    @NotNull
    public static final BooleanIterator iterator(@JetValueParameter(name = "array") @NotNull boolean[] array) {
        return InternalPackage_ArrayIterators_34d5a746.iterator(array);
    }

    @NotNull
    public static final ByteIterator iterator(@JetValueParameter(name = "array") @NotNull byte[] array) {
        return InternalPackage_ArrayIterators_34d5a746.iterator(array);
    }

    @NotNull
    public static final CharIterator iterator(@JetValueParameter(name = "array") @NotNull char[] array) {
        return InternalPackage_ArrayIterators_34d5a746.iterator(array);
    }

    @NotNull
    public static final DoubleIterator iterator(@JetValueParameter(name = "array") @NotNull double[] array) {
        return InternalPackage_ArrayIterators_34d5a746.iterator(array);
    }

    @NotNull
    public static final FloatIterator iterator(@JetValueParameter(name = "array") @NotNull float[] array) {
        return InternalPackage_ArrayIterators_34d5a746.iterator(array);
    }

    @NotNull
    public static final IntIterator iterator(@JetValueParameter(name = "array") @NotNull int[] array) {
        return InternalPackage_ArrayIterators_34d5a746.iterator(array);
    }

    @NotNull
    public static final LongIterator iterator(@JetValueParameter(name = "array") @NotNull long[] array) {
        return InternalPackage_ArrayIterators_34d5a746.iterator(array);
    }

    @NotNull
    public static final ShortIterator iterator(@JetValueParameter(name = "array") @NotNull short[] array) {
        return InternalPackage_ArrayIterators_34d5a746.iterator(array);
    }
}
