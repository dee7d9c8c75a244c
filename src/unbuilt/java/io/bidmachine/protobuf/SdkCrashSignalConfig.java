/*
 * Protobuf message holding two proto3 booleans, crash tracking (field 1) and ANR tracking (field
 * 2). Parsing goes through PARSER into the stream constructor, which reads tags until end of input
 * and keeps fields it does not recognise; each static parseFrom overload delegates to PARSER.
 * Built messages come from Builder.buildPartial, which copies the builder's two flags. toBuilder
 * and newBuilder go the other way through Builder.mergeFrom. Serialized size and hash code are
 * memoized on the instance, which holds because its fields do not change after construction.
 */
package io.bidmachine.protobuf;

import com.explorestack.protobuf.AbstractParser;
import com.explorestack.protobuf.ByteString;
import com.explorestack.protobuf.CodedOutputStream;
import com.explorestack.protobuf.ExtensionRegistryLite;
import com.explorestack.protobuf.GeneratedMessageV3;
import com.explorestack.protobuf.Internal;
import com.explorestack.protobuf.Parser;
import com.explorestack.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code io.bidmachine.protobuf.SdkCrashSignalConfig}
 */
public final class SdkCrashSignalConfig extends GeneratedMessageV3 implements SdkCrashSignalConfigOrBuilder {

    /**
     * Wire field numbers. A tag combines the number with wire type 0 (varint), so field 1 is read
     * as tag 8 and field 2 as tag 16.
     */
    public static final int CRASH_TRACKING_ENABLED_FIELD_NUMBER = 1;
    public static final int ANR_TRACKING_ENABLED_FIELD_NUMBER = 2;

    /**
     * Shared all-false instance. toBuilder and Builder.mergeFrom compare against it by identity to
     * skip work.
     */
    private static final SdkCrashSignalConfig DEFAULT_INSTANCE = new SdkCrashSignalConfig();
    /**
     * Every parse path ends here, building the message through the stream constructor, which sets
     * the fields directly.
     */
    private static final Parser<SdkCrashSignalConfig> PARSER = new AbstractParser<SdkCrashSignalConfig>() {
        @Override
        public SdkCrashSignalConfig parsePartialFrom(
                com.explorestack.protobuf.CodedInputStream input,
                ExtensionRegistryLite extensionRegistry
        ) throws com.explorestack.protobuf.InvalidProtocolBufferException {
            return new SdkCrashSignalConfig(input, extensionRegistry);
        }
    };
    private static final long serialVersionUID = 0L;
    private boolean crashTrackingEnabled_;
    private boolean anrTrackingEnabled_;
    /**
     * -1 means not yet computed. isInitialized resolves it to 1 because the message has no
     * required fields.
     */
    private byte memoizedIsInitialized = -1;

    private SdkCrashSignalConfig(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    private SdkCrashSignalConfig() {
    }

    private SdkCrashSignalConfig(
            com.explorestack.protobuf.CodedInputStream input,
            ExtensionRegistryLite extensionRegistry
    ) throws com.explorestack.protobuf.InvalidProtocolBufferException {
        this();
        // Throws a NullPointerException at once if the registry is null.
        extensionRegistry.getClass();
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                // Tag 0 means the input is exhausted.
                if (tag == 0) {
                    done = true;
                    continue;
                }
                // If a tag repeats, the later value overwrites the earlier one, so the last value
                // wins.
                if (tag == 8) {
                    crashTrackingEnabled_ = input.readBool();
                } else if (tag == 16) {
                    anrTrackingEnabled_ = input.readBool();
                } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                    done = true;
                }
            }
        } catch (com.explorestack.protobuf.InvalidProtocolBufferException exception) {
            // Attaches the partly filled message so callers such as Builder.mergeFrom can still
            // use what was read before the error.
            throw exception.setUnfinishedMessage(this);
        } catch (IOException exception) {
            throw new com.explorestack.protobuf.InvalidProtocolBufferException(exception).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message has its unknown
            // fields set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    @Override
    protected Object newInstance(UnusedPrivateParameter unused) {
        return new SdkCrashSignalConfig();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static final com.explorestack.protobuf.Descriptors.Descriptor getDescriptor() {
        return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_descriptor;
    }

    public static SdkCrashSignalConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SdkCrashSignalConfig> parser() {
        return PARSER;
    }

    /**
     * The ByteBuffer, ByteString and byte[] overloads all hand their data to PARSER, with or
     * without a registry.
     */
    public static SdkCrashSignalConfig parseFrom(ByteBuffer data) throws com.explorestack.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SdkCrashSignalConfig parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws com.explorestack.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SdkCrashSignalConfig parseFrom(ByteString data) throws com.explorestack.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SdkCrashSignalConfig parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws com.explorestack.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SdkCrashSignalConfig parseFrom(byte[] data) throws com.explorestack.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SdkCrashSignalConfig parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws com.explorestack.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * InputStream and CodedInputStream variants go through parseWithIOException, so plain I/O
     * errors surface as IOException.
     */
    public static SdkCrashSignalConfig parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SdkCrashSignalConfig parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first, so several messages can be read one after another from
     * the same stream.
     */
    public static SdkCrashSignalConfig parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static SdkCrashSignalConfig parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static SdkCrashSignalConfig parseFrom(com.explorestack.protobuf.CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SdkCrashSignalConfig parseFrom(com.explorestack.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Starts from the default instance, which toBuilder turns into a fresh empty Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Through Builder.mergeFrom, only the prototype's true flags are copied, plus its unknown
     * fields.
     */
    public static Builder newBuilder(SdkCrashSignalConfig prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_fieldAccessorTable
                .ensureFieldAccessorsInitialized(SdkCrashSignalConfig.class, Builder.class);
    }

    @Override
    public boolean getCrashTrackingEnabled() {
        return crashTrackingEnabled_;
    }

    @Override
    public boolean getAnrTrackingEnabled() {
        return anrTrackingEnabled_;
    }

    @Override
    public final boolean isInitialized() {
        // With no required fields, the unknown state -1 always resolves to true, and that result
        // is cached.
        byte initialized = memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        }
        if (initialized == 0) {
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Proto3 omits default values: a false flag writes nothing, so an all-false message with
        // no unknown fields serializes to zero bytes.
        if (crashTrackingEnabled_) {
            output.writeBool(1, crashTrackingEnabled_);
        }
        if (anrTrackingEnabled_) {
            output.writeBool(2, anrTrackingEnabled_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; later calls return the cached size.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (crashTrackingEnabled_) {
            // Each true flag adds two bytes, one tag byte and one value byte, so a message with
            // both flags set and no unknown fields measures 4.
            size += CodedOutputStream.computeBoolSize(1, crashTrackingEnabled_);
        }
        if (anrTrackingEnabled_) {
            size += CodedOutputStream.computeBoolSize(2, anrTrackingEnabled_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SdkCrashSignalConfig)) {
            // An object of another type goes to the base comparison instead of returning false
            // here.
            return super.equals(obj);
        }
        SdkCrashSignalConfig other = (SdkCrashSignalConfig) obj;
        if (getCrashTrackingEnabled() != other.getCrashTrackingEnabled()) {
            return false;
        }
        if (getAnrTrackingEnabled() != other.getAnrTrackingEnabled()) {
            return false;
        }
        // Unknown fields count, so two messages with equal flags but different unrecognised data
        // are not equal.
        return unknownFields.equals(other.unknownFields);
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed; a hash that really is 0 is simply recomputed on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from the descriptor's hash, mixes in each field number and value with multipliers
        // 37 and 53, then the unknown fields with 29.
        int hash = 779;
        hash = hash + getDescriptor().hashCode();
        hash = 37 * hash + CRASH_TRACKING_ENABLED_FIELD_NUMBER;
        hash = 53 * hash + Internal.hashBoolean(getCrashTrackingEnabled());
        hash = 37 * hash + ANR_TRACKING_ENABLED_FIELD_NUMBER;
        hash = 53 * hash + Internal.hashBoolean(getAnrTrackingEnabled());
        hash = 29 * hash + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    public Parser<SdkCrashSignalConfig> getParserForType() {
        return PARSER;
    }

    @Override
    public SdkCrashSignalConfig getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        // The default instance has only false flags and no unknown fields, so a new empty builder
        // is equivalent and skips the merge.
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    /**
     * Protobuf type {@code io.bidmachine.protobuf.SdkCrashSignalConfig}
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements SdkCrashSignalConfigOrBuilder {
        /**
         * The builder's mutable copies of the flags; buildPartial copies them into a new message.
         */
        private boolean crashTrackingEnabled_;
        private boolean anrTrackingEnabled_;

        public static final com.explorestack.protobuf.Descriptors.Descriptor getDescriptor() {
            return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(SdkCrashSignalConfig.class, Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (SdkCrashSignalConfig.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // Resets the base state, such as unknown fields, then sets both flags back to false.
            super.clear();
            crashTrackingEnabled_ = false;
            anrTrackingEnabled_ = false;
            return this;
        }

        @Override
        public com.explorestack.protobuf.Descriptors.Descriptor getDescriptorForType() {
            return InitProto.internal_static_bidmachine_protobuf_SdkCrashSignalConfig_descriptor;
        }

        @Override
        public SdkCrashSignalConfig getDefaultInstanceForType() {
            return SdkCrashSignalConfig.getDefaultInstance();
        }

        @Override
        public SdkCrashSignalConfig build() {
            SdkCrashSignalConfig result = buildPartial();
            // isInitialized always returns true for this type, so build never throws here and
            // behaves like buildPartial.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public SdkCrashSignalConfig buildPartial() {
            SdkCrashSignalConfig result = new SdkCrashSignalConfig(this);
            result.crashTrackingEnabled_ = crashTrackingEnabled_;
            result.anrTrackingEnabled_ = anrTrackingEnabled_;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(com.explorestack.protobuf.Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(com.explorestack.protobuf.Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(com.explorestack.protobuf.Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(com.explorestack.protobuf.Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(com.explorestack.protobuf.Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(com.explorestack.protobuf.Message other) {
            // A message of this type goes to the typed merge; any other message goes through the
            // base class's reflective merge.
            if (other instanceof SdkCrashSignalConfig) {
                return mergeFrom((SdkCrashSignalConfig) other);
            }
            super.mergeFrom(other);
            return this;
        }

        public Builder mergeFrom(SdkCrashSignalConfig other) {
            // Identity check: merging the shared default changes nothing.
            if (other == SdkCrashSignalConfig.getDefaultInstance()) {
                return this;
            }
            // Only true flags are copied, so a false in other never clears a true already in this
            // builder. Merging {crash=true, anr=false} into {crash=false, anr=true} leaves both
            // true.
            if (other.getCrashTrackingEnabled()) {
                setCrashTrackingEnabled(other.getCrashTrackingEnabled());
            }
            if (other.getAnrTrackingEnabled()) {
                setAnrTrackingEnabled(other.getAnrTrackingEnabled());
            }
            mergeUnknownFields(other.unknownFields);
            // Tells a parent builder, if there is one, that this builder changed.
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                com.explorestack.protobuf.CodedInputStream input,
                ExtensionRegistryLite extensionRegistry
        ) throws IOException {
            SdkCrashSignalConfig parsed = null;
            try {
                // Parses a whole message first and then merges it, so values read from the stream
                // follow the typed merge rules.
                parsed = SdkCrashSignalConfig.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (com.explorestack.protobuf.InvalidProtocolBufferException exception) {
                // On failure the partial message is still merged in the finally block before the
                // IOException is rethrown, so fields read before the error are kept.
                parsed = (SdkCrashSignalConfig) exception.getUnfinishedMessage();
                throw exception.unwrapIOException();
            } finally {
                if (parsed != null) {
                    mergeFrom(parsed);
                }
            }
            return this;
        }

        @Override
        public boolean getCrashTrackingEnabled() {
            return crashTrackingEnabled_;
        }

        /**
         * Proto3 does not write a false flag on the wire, so after a round trip it reads back as
         * unset.
         */
        public Builder setCrashTrackingEnabled(boolean value) {
            crashTrackingEnabled_ = value;
            onChanged();
            return this;
        }

        /**
         * Same result as setting the flag to false.
         */
        public Builder clearCrashTrackingEnabled() {
            crashTrackingEnabled_ = false;
            onChanged();
            return this;
        }

        @Override
        public boolean getAnrTrackingEnabled() {
            return anrTrackingEnabled_;
        }

        public Builder setAnrTrackingEnabled(boolean value) {
            anrTrackingEnabled_ = value;
            onChanged();
            return this;
        }

        public Builder clearAnrTrackingEnabled() {
            anrTrackingEnabled_ = false;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
