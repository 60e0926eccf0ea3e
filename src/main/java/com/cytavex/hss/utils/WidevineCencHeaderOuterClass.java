/*
 * Models a protocol buffer message in the lite runtime that carries an algorithm enum, a list of
 * key ids, three strings (provider, track type, policy), a content id and a crypto period index.
 * Reading goes through the private parsing constructor, which walks the tagged stream and sets one
 * presence bit per optional field in bitField0_. writeTo and getSerializedSize use those same
 * bits, so only set fields, every key id and any kept unknown fields go back out. All changes go
 * through Builder, which calls copyOnWrite before the private mutators ending in 2. dynamicMethod
 * is the single entry the runtime uses to parse, create, freeze, merge and hand out the shared
 * DEFAULT_INSTANCE and the lazily built PARSER.
 */
package com.cytavex.hss.utils;

/**
 * Holder for the message class and its read interface; the private constructor below stops it from
 * being instantiated.
 */
public final class WidevineCencHeaderOuterClass {
  private WidevineCencHeaderOuterClass() {}
  /**
   * The body is empty, so calling this adds nothing to the given registry.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Immutable once built: callers obtain instances only through parseFrom, parseDelimitedFrom, the
   * builders or getDefaultInstance, because both constructors are private.
   */
  public  static final class WidevineCencHeader extends
      com.google.protobuf.GeneratedMessageLite<
          WidevineCencHeader, WidevineCencHeader.Builder> implements
      WidevineCencHeaderOrBuilder {
    // Reads the fields from the stream until its end; fields it does not know are kept as unknown fields.
    private WidevineCencHeader(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      // Defaults are set before reading so that a field absent from the stream keeps them;
      // DEFAULT_INSTANCE and NEW_INSTANCE pass an empty stream and end up with exactly these
      // values and no presence bits.
      algorithm_ = 0;
      keyId_ = emptyProtobufList();
      provider_ = "";
      contentId_ = com.google.protobuf.ByteString.EMPTY;
      trackType_ = "";
      policy_ = "";
      cryptoPeriodIndex_ = 0;
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by three, ORed with the wire type, e.g. 8 =
          // 1<<3|0 (varint, field 1), 18 = 2<<3|2 (length-delimited, field 2), 56 = 7<<3|0;
          // readTag gives 0 at end of input, which stops the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              int rawValue = input.readEnum();
              // An enum number outside the known set, e.g. 5, is stored as an unknown varint under
              // field 1 so it is written back out unchanged, while algorithm_ and its presence bit
              // stay untouched and hasAlgorithm stays false.
              if (Algorithm.forNumber(rawValue) == null) {
                super.mergeVarintField(1, rawValue);
              } else {
                bitField0_ |= 0x00000001;
                algorithm_ = rawValue;
              }
              break;
            }
            case 18: {
              // keyId_ starts as the shared empty list, which cannot be modified, so the first key
              // id swaps in a fresh list; each further tag 18 appends, keeping order and
              // duplicates.
              if (!keyId_.isModifiable()) {
                keyId_ = newProtobufList();
              }
              keyId_.add(input.readBytes());
              break;
            }
            case 26: {
              // For fields 3 to 7 a later occurrence in the stream overwrites an earlier one, so
              // the last value read wins.
              java.lang.String s = input.readString();
              bitField0_ |= 0x00000002;
              provider_ = s;
              break;
            }
            case 34: {
              bitField0_ |= 0x00000004;
              contentId_ = input.readBytes();
              break;
            }
            case 42: {
              java.lang.String s = input.readString();
              bitField0_ |= 0x00000008;
              trackType_ = s;
              break;
            }
            case 50: {
              java.lang.String s = input.readString();
              bitField0_ |= 0x00000010;
              policy_ = s;
              break;
            }
            case 56: {
              bitField0_ |= 0x00000020;
              // uint32 is held in a Java int, so values above 2147483647 read back as negative
              // numbers.
              cryptoPeriodIndex_ = input.readUInt32();
              break;
            }
            default: {
              // parseUnknownField keeps the field in unknownFields and returns false only when the
              // tag ends a group, which also ends this message.
              if (!parseUnknownField(tag, input)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The constructor cannot throw a checked exception, so the error is rethrown unchecked
        // with the partly parsed message attached.
        throw new RuntimeException(e.setUnfinishedMessage(this));
      } catch (java.io.IOException e) {
        // Plain I/O errors are turned into the same protocol buffer exception type, carrying the
        // original message text, before being wrapped.
        throw new RuntimeException(
            new com.google.protobuf.InvalidProtocolBufferException(
                e.getMessage()).setUnfinishedMessage(this));
      } finally {
        // This runs on failure too, so even a partly parsed message has its key id list frozen and
        // doneParsing called.
        if (keyId_.isModifiable()) {
          keyId_.makeImmutable();
        }
        doneParsing();
      }
    }
    /**
     * <pre>
     * Algorithm identifier.
     * </pre>
     */
    public enum Algorithm
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * <code>UNENCRYPTED = 0;</code>
       */
      UNENCRYPTED(0),
      /**
       * <code>AESCTR = 1;</code>
       */
      AESCTR(1),
      /**
       * The lone semicolon ends the constant list before the enum's members.
       */
      ;

      /**
       * <code>UNENCRYPTED = 0;</code>
       */
      public static final int UNENCRYPTED_VALUE = 0;
      /**
       * <code>AESCTR = 1;</code>
       */
      public static final int AESCTR_VALUE = 1;


      @Override
      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static Algorithm valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null rather than throwing for an unknown number; the parsing constructor and
       * getAlgorithm both test for that null.
       */
      public static Algorithm forNumber(int value) {
        switch (value) {
          case 0: return UNENCRYPTED;
          case 1: return AESCTR;
          default: return null;
        }
      }

      /**
       * Exposes the number lookup to the runtime through the shared map below.
       */
      public static com.google.protobuf.Internal.EnumLiteMap<Algorithm>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Each lookup is passed straight to forNumber, so it too answers null for unknown numbers.
       */
      private static final com.google.protobuf.Internal.EnumLiteMap<
          Algorithm> internalValueMap =
              new com.google.protobuf.Internal.EnumLiteMap<Algorithm>() {
                @Override
                public Algorithm findValueByNumber(int number) {
                  return Algorithm.forNumber(number);
                }
              };

      /**
       * Wire number of the constant, 0 or 1, returned by getNumber.
       */
      private final int value;

      private Algorithm(int value) {
        this.value = value;
      }
    }

    /**
     * Presence bits: 0x01 algorithm, 0x02 provider, 0x04 content id, 0x08 track type, 0x10 policy,
     * 0x20 crypto period index; key ids have no bit and are present when the list is non-empty.
     */
    private int bitField0_;
    public static final int ALGORITHM_FIELD_NUMBER = 1;
    private int algorithm_;
    /**
     * <code>optional Algorithm algorithm = 1;</code>
     */
    @Override
    public boolean hasAlgorithm() {
      // Tests only the presence bit, so an algorithm explicitly set to UNENCRYPTED (0) still
      // counts as present.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional Algorithm algorithm = 1;</code>
     */
    @Override
    public com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader.Algorithm getAlgorithm() {
      // A stored number that forNumber does not know falls back to UNENCRYPTED, so this getter
      // never returns null.
      com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader.Algorithm result = com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader.Algorithm.forNumber(algorithm_);
      return result == null ? com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader.Algorithm.UNENCRYPTED : result;
    }
    /**
     * <code>optional Algorithm algorithm = 1;</code>
     */
    private void setAlgorithm2(com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader.Algorithm value) {
      // Null is refused before the bit is set, so a failed call leaves the message unchanged.
      if (value == null) {
        throw new NullPointerException();
      }
      // Setting the bit means writeTo emits the field even when the value is 0.
      bitField0_ |= 0x00000001;
      algorithm_ = value.getNumber();

    }
    /**
     * <code>optional Algorithm algorithm = 1;</code>
     */
    private void clearAlgorithm2() {
      // Clearing drops the bit first, so writeTo and getSerializedSize skip the field from then
      // on.
      bitField0_ = (bitField0_ & ~0x00000001);
      algorithm_ = 0;
    }

    /**
     * Field number 2 gives tag 18 on the wire, which fits in one byte and is why getSerializedSize
     * counts one tag byte per key id.
     */
    public static final int KEY_ID_FIELD_NUMBER = 2;
    private com.google.protobuf.Internal.ProtobufList<com.google.protobuf.ByteString> keyId_;
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    @Override
    public java.util.List<com.google.protobuf.ByteString>
        getKeyIdList() {
      // Returns the stored list itself; once parsing or MAKE_IMMUTABLE has frozen it, callers
      // cannot add to it.
      return keyId_;
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    @Override
    public int getKeyIdCount() {
      return keyId_.size();
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    @Override
    public com.google.protobuf.ByteString getKeyId(int index) {
      // An index outside 0 to getKeyIdCount() - 1 throws from the list.
      return keyId_.get(index);
    }
    /**
     * A frozen list, e.g. after parsing or one taken over from another message in MERGE_FROM, is
     * copied before any write so the other holder never sees the change.
     */
    private void ensureKeyIdIsMutable() {
      if (!keyId_.isModifiable()) {
        keyId_ =
            newProtobufList(keyId_);
       }
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    private void setKeyId2(
        int index, com.google.protobuf.ByteString value) {
      // Null is refused before the list is copied or changed.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureKeyIdIsMutable();
      // Replaces an existing entry only; an index equal to or past the size throws instead of
      // growing the list.
      keyId_.set(index, value);
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    private void addKeyId2(com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureKeyIdIsMutable();
      keyId_.add(value);
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    private void addAllKeyId2(
        java.lang.Iterable<? extends com.google.protobuf.ByteString> values) {
      // The list is made writable before the runtime helper appends each element of the iterable
      // in order.
      ensureKeyIdIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, keyId_);
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    private void clearKeyId2() {
      // Reverts to the shared unmodifiable empty list, so the next add goes through
      // ensureKeyIdIsMutable and gets a fresh list.
      keyId_ = emptyProtobufList();
    }

    public static final int PROVIDER_FIELD_NUMBER = 3;
    private java.lang.String provider_;
    /**
     * <code>optional string provider = 3;</code>
     */
    @Override
    public boolean hasProvider() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional string provider = 3;</code>
     */
    @Override
    public java.lang.String getProvider() {
      return provider_;
    }
    /**
     * <code>optional string provider = 3;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getProviderBytes() {
      // Encodes the string as UTF-8 on every call, so each call builds a new ByteString.
      return com.google.protobuf.ByteString.copyFromUtf8(provider_);
    }
    /**
     * <code>optional string provider = 3;</code>
     */
    private void setProvider2(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // For strings the bit is what marks presence, so an empty string set here is still written by
  // writeTo.
  bitField0_ |= 0x00000002;
      provider_ = value;
    }
    /**
     * <code>optional string provider = 3;</code>
     */
    private void clearProvider2() {
      bitField0_ = (bitField0_ & ~0x00000002);
      // The default instance's provider is the empty string set by the parsing constructor.
      provider_ = getDefaultInstance().getProvider();
    }
    /**
     * <code>optional string provider = 3;</code>
     */
    private void setProviderBytes2(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
      // The bytes are decoded as UTF-8 and only the resulting string is stored.
      provider_ = value.toStringUtf8();
    }

    public static final int CONTENT_ID_FIELD_NUMBER = 4;
    private com.google.protobuf.ByteString contentId_;
    /**
     * <code>optional bytes content_id = 4;</code>
     */
    @Override
    public boolean hasContentId() {
      // The bit, not the length, marks presence, so an empty content id set through setContentId2
      // is still written.
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional bytes content_id = 4;</code>
     */
    @Override
    public com.google.protobuf.ByteString getContentId() {
      return contentId_;
    }
    /**
     * <code>optional bytes content_id = 4;</code>
     */
    private void setContentId2(com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
      contentId_ = value;
    }
    /**
     * <code>optional bytes content_id = 4;</code>
     */
    private void clearContentId2() {
      bitField0_ = (bitField0_ & ~0x00000004);
      // Resets to the default instance's value, ByteString.EMPTY.
      contentId_ = getDefaultInstance().getContentId();
    }

    public static final int TRACK_TYPE_FIELD_NUMBER = 5;
    private java.lang.String trackType_;
    /**
     * <code>optional string track_type = 5;</code>
     */
    @Override
    public boolean hasTrackType() {
      // Same bit test as the other optional fields, here on 0x08.
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional string track_type = 5;</code>
     */
    @Override
    public java.lang.String getTrackType() {
      return trackType_;
    }
    /**
     * <code>optional string track_type = 5;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getTrackTypeBytes() {
      // Like getProviderBytes, encodes anew on every call.
      return com.google.protobuf.ByteString.copyFromUtf8(trackType_);
    }
    /**
     * <code>optional string track_type = 5;</code>
     */
    private void setTrackType2(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
      trackType_ = value;
    }
    /**
     * <code>optional string track_type = 5;</code>
     */
    private void clearTrackType2() {
      bitField0_ = (bitField0_ & ~0x00000008);
      // Resets to the default instance's empty string.
      trackType_ = getDefaultInstance().getTrackType();
    }
    /**
     * <code>optional string track_type = 5;</code>
     */
    private void setTrackTypeBytes2(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
      // Decodes as UTF-8, as setProviderBytes2 does.
      trackType_ = value.toStringUtf8();
    }

    public static final int POLICY_FIELD_NUMBER = 6;
    private java.lang.String policy_;
    /**
     * <code>optional string policy = 6;</code>
     */
    @Override
    public boolean hasPolicy() {
      // Presence of the policy string is bit 0x10.
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional string policy = 6;</code>
     */
    @Override
    public java.lang.String getPolicy() {
      return policy_;
    }
    /**
     * <code>optional string policy = 6;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getPolicyBytes() {
      // Like getProviderBytes, encodes anew on every call.
      return com.google.protobuf.ByteString.copyFromUtf8(policy_);
    }
    /**
     * <code>optional string policy = 6;</code>
     */
    private void setPolicy2(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
      policy_ = value;
    }
    /**
     * <code>optional string policy = 6;</code>
     */
    private void clearPolicy2() {
      bitField0_ = (bitField0_ & ~0x00000010);
      // Resets to the default instance's empty string.
      policy_ = getDefaultInstance().getPolicy();
    }
    /**
     * <code>optional string policy = 6;</code>
     */
    private void setPolicyBytes2(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
      // Decodes as UTF-8, as setProviderBytes2 does.
      policy_ = value.toStringUtf8();
    }

    public static final int CRYPTO_PERIOD_INDEX_FIELD_NUMBER = 7;
    private int cryptoPeriodIndex_;
    /**
     * <code>optional uint32 crypto_period_index = 7;</code>
     */
    @Override
    public boolean hasCryptoPeriodIndex() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional uint32 crypto_period_index = 7;</code>
     */
    @Override
    public int getCryptoPeriodIndex() {
      return cryptoPeriodIndex_;
    }
    /**
     * <code>optional uint32 crypto_period_index = 7;</code>
     */
    private void setCryptoPeriodIndex2(int value) {
      // Any int is accepted; a negative value is written as a large uint32, e.g. -1 becomes
      // 4294967295 on the wire.
      bitField0_ |= 0x00000020;
      cryptoPeriodIndex_ = value;
    }
    /**
     * <code>optional uint32 crypto_period_index = 7;</code>
     */
    private void clearCryptoPeriodIndex2() {
      bitField0_ = (bitField0_ & ~0x00000020);
      // Dropping the bit and zeroing the value makes the field look as though it was never set.
      cryptoPeriodIndex_ = 0;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fields go out in ascending field number, each optional one only when its presence bit is
      // set.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, algorithm_);
      }
      // Every key id gets its own tag 2 entry, including empty ones, so count and order survive a
      // round trip.
      for (int i = 0; i < keyId_.size(); i++) {
        output.writeBytes(2, keyId_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeString(3, getProvider());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(4, contentId_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeString(5, getTrackType());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeString(6, getPolicy());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt32(7, cryptoPeriodIndex_);
      }
      // Unknown fields, including an unrecognized algorithm number kept by the parser, are written
      // last.
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // The size is cached after the first computation and -1 means not yet computed; the cache
      // relies on the message not changing once built.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, algorithm_);
      }
      {
        // computeBytesSizeNoTag counts the length prefix plus the bytes, e.g. a 16-byte id costs 1
        // + 16 = 17.
        int dataSize = 0;
        for (int i = 0; i < keyId_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeBytesSizeNoTag(keyId_.get(i));
        }
        size += dataSize;
        // One tag byte per id; two 16-byte ids give dataSize 34 plus 2 tag bytes, 36 in all.
        size += 1 * getKeyIdList().size();
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getProvider());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, contentId_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getTrackType());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(6, getPolicy());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(7, cryptoPeriodIndex_);
      }
      // Matches writeTo, which appends the unknown fields after the known ones.
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every parseFrom overload hands DEFAULT_INSTANCE to the runtime as the prototype of the
     * message to build from the input.
     */
    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * The delimited forms read a varint length prefix first, then that many bytes as one message,
     * so several messages can be read in turn from one stream.
     */
    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Starts from the default instance, so every field is unset and the key id list is empty.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies the prototype's set fields and key ids in through the MERGE_FROM branch.
     */
    public static Builder newBuilder(com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Holds a working message in instance; every setter calls copyOnWrite first so a message
     * already returned by an earlier build is not changed afterwards.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader, Builder>
        implements
        com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeaderOrBuilder {
      /**
       * Starts out sharing DEFAULT_INSTANCE; the first copyOnWrite replaces it with a private copy
       * before any change lands.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional Algorithm algorithm = 1;</code>
       */
      @Override
      public boolean hasAlgorithm() {
        // The read methods forward to the working instance, so they report exactly what build
        // would produce at this point.
        return instance.hasAlgorithm();
      }
      /**
       * <code>optional Algorithm algorithm = 1;</code>
       */
      @Override
      public com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader.Algorithm getAlgorithm() {
        return instance.getAlgorithm();
      }
      /**
       * <code>optional Algorithm algorithm = 1;</code>
       */
      public Builder setAlgorithm(com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader.Algorithm value) {
        // A null value throws from setAlgorithm2 after the copy, leaving the copied fields as they
        // were.
        copyOnWrite();
        instance.setAlgorithm2(value);
        return this;
      }
      /**
       * <code>optional Algorithm algorithm = 1;</code>
       */
      public Builder clearAlgorithm() {
        copyOnWrite();
        instance.clearAlgorithm2();
        return this;
      }

      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      @Override
      public java.util.List<com.google.protobuf.ByteString> getKeyIdList() {
        // Wrapped read-only so the working list cannot be changed around copyOnWrite.
        return java.util.Collections.unmodifiableList(
            instance.getKeyIdList());
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      @Override
      public int getKeyIdCount() {
        return instance.getKeyIdCount();
      }/**
       * <code>repeated bytes key_id = 2;</code>
       */
      @Override
      public com.google.protobuf.ByteString getKeyId(int index) {
        return instance.getKeyId(index);
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      public Builder setKeyId(
          int index, com.google.protobuf.ByteString value) {
        // The copy happens before the index check in setKeyId2, so a bad index throws with the
        // builder's fields unchanged.
        copyOnWrite();
        instance.setKeyId2(index, value);
        return this;
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      public Builder addKeyId(com.google.protobuf.ByteString value) {
        // Appends at the end, keeping earlier key ids and their order.
        copyOnWrite();
        instance.addKeyId2(value);
        return this;
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      public Builder addAllKeyId(
          java.lang.Iterable<? extends com.google.protobuf.ByteString> values) {
        // Appends after any existing key ids rather than replacing them.
        copyOnWrite();
        instance.addAllKeyId2(values);
        return this;
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      public Builder clearKeyId() {
        // Leaves the builder's key id list empty and unmodifiable until the next add.
        copyOnWrite();
        instance.clearKeyId2();
        return this;
      }

      /**
       * <code>optional string provider = 3;</code>
       */
      @Override
      public boolean hasProvider() {
        return instance.hasProvider();
      }
      /**
       * <code>optional string provider = 3;</code>
       */
      @Override
      public java.lang.String getProvider() {
        return instance.getProvider();
      }
      /**
       * <code>optional string provider = 3;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getProviderBytes() {
        return instance.getProviderBytes();
      }
      /**
       * <code>optional string provider = 3;</code>
       */
      public Builder setProvider(
          java.lang.String value) {
        // The string is stored as given, and null throws.
        copyOnWrite();
        instance.setProvider2(value);
        return this;
      }
      /**
       * <code>optional string provider = 3;</code>
       */
      public Builder clearProvider() {
        copyOnWrite();
        instance.clearProvider2();
        return this;
      }
      /**
       * <code>optional string provider = 3;</code>
       */
      public Builder setProviderBytes(
          com.google.protobuf.ByteString value) {
        // Stores the UTF-8 decoding of the bytes, so getProviderBytes later returns a freshly
        // encoded copy.
        copyOnWrite();
        instance.setProviderBytes2(value);
        return this;
      }

      /**
       * <code>optional bytes content_id = 4;</code>
       */
      @Override
      public boolean hasContentId() {
        return instance.hasContentId();
      }
      /**
       * <code>optional bytes content_id = 4;</code>
       */
      @Override
      public com.google.protobuf.ByteString getContentId() {
        return instance.getContentId();
      }
      /**
       * <code>optional bytes content_id = 4;</code>
       */
      public Builder setContentId(com.google.protobuf.ByteString value) {
        // Null throws; an empty ByteString is accepted and still marks the field as set.
        copyOnWrite();
        instance.setContentId2(value);
        return this;
      }
      /**
       * <code>optional bytes content_id = 4;</code>
       */
      public Builder clearContentId() {
        copyOnWrite();
        instance.clearContentId2();
        return this;
      }

      /**
       * <code>optional string track_type = 5;</code>
       */
      @Override
      public boolean hasTrackType() {
        return instance.hasTrackType();
      }
      /**
       * <code>optional string track_type = 5;</code>
       */
      @Override
      public java.lang.String getTrackType() {
        return instance.getTrackType();
      }
      /**
       * <code>optional string track_type = 5;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getTrackTypeBytes() {
        return instance.getTrackTypeBytes();
      }
      /**
       * <code>optional string track_type = 5;</code>
       */
      public Builder setTrackType(
          java.lang.String value) {
        // The string is stored as given, and null throws.
        copyOnWrite();
        instance.setTrackType2(value);
        return this;
      }
      /**
       * <code>optional string track_type = 5;</code>
       */
      public Builder clearTrackType() {
        copyOnWrite();
        instance.clearTrackType2();
        return this;
      }
      /**
       * <code>optional string track_type = 5;</code>
       */
      public Builder setTrackTypeBytes(
          com.google.protobuf.ByteString value) {
        // Stores the UTF-8 decoding of the bytes, as setProviderBytes does.
        copyOnWrite();
        instance.setTrackTypeBytes2(value);
        return this;
      }

      /**
       * <code>optional string policy = 6;</code>
       */
      @Override
      public boolean hasPolicy() {
        return instance.hasPolicy();
      }
      /**
       * <code>optional string policy = 6;</code>
       */
      @Override
      public java.lang.String getPolicy() {
        return instance.getPolicy();
      }
      /**
       * <code>optional string policy = 6;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getPolicyBytes() {
        return instance.getPolicyBytes();
      }
      /**
       * <code>optional string policy = 6;</code>
       */
      public Builder setPolicy(
          java.lang.String value) {
        // The string is stored as given, and null throws.
        copyOnWrite();
        instance.setPolicy2(value);
        return this;
      }
      /**
       * <code>optional string policy = 6;</code>
       */
      public Builder clearPolicy() {
        copyOnWrite();
        instance.clearPolicy2();
        return this;
      }
      /**
       * <code>optional string policy = 6;</code>
       */
      public Builder setPolicyBytes(
          com.google.protobuf.ByteString value) {
        // Stores the UTF-8 decoding of the bytes, as setProviderBytes does.
        copyOnWrite();
        instance.setPolicyBytes2(value);
        return this;
      }

      /**
       * <code>optional uint32 crypto_period_index = 7;</code>
       */
      @Override
      public boolean hasCryptoPeriodIndex() {
        return instance.hasCryptoPeriodIndex();
      }
      /**
       * <code>optional uint32 crypto_period_index = 7;</code>
       */
      @Override
      public int getCryptoPeriodIndex() {
        return instance.getCryptoPeriodIndex();
      }
      /**
       * <code>optional uint32 crypto_period_index = 7;</code>
       */
      public Builder setCryptoPeriodIndex(int value) {
        // Takes any int; see setCryptoPeriodIndex2 for how negative values are encoded.
        copyOnWrite();
        instance.setCryptoPeriodIndex2(value);
        return this;
      }
      /**
       * <code>optional uint32 crypto_period_index = 7;</code>
       */
      public Builder clearCryptoPeriodIndex() {
        // Drops the presence bit and resets the value to 0 on the working copy.
        copyOnWrite();
        instance.clearCryptoPeriodIndex2();
        return this;
      }
    }
    /**
     * The runtime calls this with a MethodToInvoke value to reach parsing, instance creation,
     * freezing, merging and the parser; any value not handled below throws.
     */
    @Override
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case PARSE_PARTIAL_FROM: {
          // Runs the parsing constructor; arg0 is the input stream and arg1 the extension
          // registry.
          return new com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader(
              (com.google.protobuf.CodedInputStream) arg0,
              (com.google.protobuf.ExtensionRegistryLite) arg1);
        }
        case NEW_INSTANCE: {
          // A new, empty message built the same way as DEFAULT_INSTANCE, from an empty stream.
          return new com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader(
              com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM,
              com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());
        }
        case IS_INITIALIZED: {
          // Answers with a non-null object without looking at any field.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Only the key id list needs freezing; the other fields hold ints, Strings and
          // ByteStrings, which cannot be changed in place.
          keyId_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case MERGE_FROM: {
          // Merging the default instance would change nothing, so it returns at once.
          if (arg0 == getDefaultInstance()) {
            return this;
          }
          com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader other =
              (com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader) arg0;
          // Optional fields are copied only when set in other, so unset fields there leave this
          // message's values alone.
          if (other.hasAlgorithm()) {
            setAlgorithm2(other.getAlgorithm());
          }
          if (!other.keyId_.isEmpty()) {
            // An empty local list simply adopts other's list by reference; it is copied later by
            // ensureKeyIdIsMutable only if a write needs it. Otherwise other's ids are appended,
            // e.g. [a] merged with [b, c] gives [a, b, c].
            if (keyId_.isEmpty()) {
              keyId_ = other.keyId_;
            } else {
              ensureKeyIdIsMutable();
              keyId_.addAll(other.keyId_);
            }
          }
          // Sets the bit and field directly rather than through setProvider2, since the value
          // comes from another message and cannot be null.
          if (other.hasProvider()) {
            bitField0_ |= 0x00000002;
            provider_ = other.provider_;
          }
          if (other.hasContentId()) {
            setContentId2(other.getContentId());
          }
          if (other.hasTrackType()) {
            bitField0_ |= 0x00000008;
            trackType_ = other.trackType_;
          }
          if (other.hasPolicy()) {
            bitField0_ |= 0x00000010;
            policy_ = other.policy_;
          }
          if (other.hasCryptoPeriodIndex()) {
            setCryptoPeriodIndex2(other.getCryptoPeriodIndex());
          }
          // Unknown fields from other are added to this message's own.
          mergeUnknownFields(other.unknownFields);
          return this;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking on the volatile PARSER creates a single parser the first time
          // one is asked for, and then returns it without taking the lock.
          com.google.protobuf.Parser<com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader> parser = PARSER;
          if (parser == null) {
            synchronized (com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      }
      // Reached for any method value not handled by a case above.
      throw new UnsupportedOperationException();
    }


    /**
     * Built from an empty stream, so all fields hold their defaults with no presence bits; it
     * serves as the builder starting point, the source for clear defaults and the parse prototype.
     */
    private static final com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader DEFAULT_INSTANCE =
        new com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader(
            com.google.protobuf.Internal.EMPTY_CODED_INPUT_STREAM,
            com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry());

    public static com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile so that a thread reading a non-null PARSER outside the lock sees it fully
     * constructed.
     */
    private static volatile com.google.protobuf.Parser<WidevineCencHeader> PARSER;

    /**
     * Returns the lazily built shared parser held in PARSER.
     */
    public static com.google.protobuf.Parser<WidevineCencHeader> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
    }


    /**
     * Read-only view shared by the message and its Builder, so code that only reads fields can
     * take either.
     */
    public interface WidevineCencHeaderOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

      /**
       * <code>optional Algorithm algorithm = 1;</code>
       */
      boolean hasAlgorithm();
      /**
       * <code>optional Algorithm algorithm = 1;</code>
       */
      com.cytavex.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader.Algorithm getAlgorithm();

      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      java.util.List<com.google.protobuf.ByteString> getKeyIdList();
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      int getKeyIdCount();
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      com.google.protobuf.ByteString getKeyId(int index);

      /**
       * <code>optional string provider = 3;</code>
       */
      boolean hasProvider();
      /**
       * <code>optional string provider = 3;</code>
       */
      java.lang.String getProvider();
      /**
       * <code>optional string provider = 3;</code>
       */
      com.google.protobuf.ByteString
          getProviderBytes();

      /**
       * <code>optional bytes content_id = 4;</code>
       */
      boolean hasContentId();
      /**
       * <code>optional bytes content_id = 4;</code>
       */
      com.google.protobuf.ByteString getContentId();

      /**
       * <code>optional string track_type = 5;</code>
       */
      boolean hasTrackType();
      /**
       * <code>optional string track_type = 5;</code>
       */
      java.lang.String getTrackType();
      /**
       * <code>optional string track_type = 5;</code>
       */
      com.google.protobuf.ByteString
          getTrackTypeBytes();

      /**
       * <code>optional string policy = 6;</code>
       */
      boolean hasPolicy();
      /**
       * <code>optional string policy = 6;</code>
       */
      java.lang.String getPolicy();
      /**
       * <code>optional string policy = 6;</code>
       */
      com.google.protobuf.ByteString
          getPolicyBytes();

      /**
       * <code>optional uint32 crypto_period_index = 7;</code>
       */
      boolean hasCryptoPeriodIndex();
      /**
       * <code>optional uint32 crypto_period_index = 7;</code>
       */
      int getCryptoPeriodIndex();
    }
  }
