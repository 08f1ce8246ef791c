package com.caltelix.xci.xmlservlet;

/**
 * The message definition for communication with the client.
 */
public enum Message {
  /**
   * http error status codes
   */
  CERR_400_BAD_REQUEST(400, 400, "invalid message"),
  /**
   * The HTTP status is 400 but the code is 406, so clients see a generic bad request while the
   * code tells the missing-request case apart.
   */
  CERR_406_NO_REQUEST(400, 406, "no request defined"),
  CERR_500_SERVER_ERROR(500, 500, "server error"),
  CERR_501_NOT_IMPLEMENTED(501, 501, "not implemented"),

  /*
   * XCI communication error codes
   */
  ERR_01000_METHOD_NOT_AVAILABLE(1000, "method not available"),
  ERR_01001_LOGIN_DATA_KO(1001, "login data not ok"),
  ERR_01002_SERVER_LICENSE_KO(1002, "server license validation failed"),
  ERR_01010_GET_REUSEABLE_ITEM_ID_FAILED(1010, "get reuseable item id failed"),
  ERR_01020_GET_PART_VERSION_FAILED(1020, "get part version failed"),

  /**
   * Several entries share a prefix but carry different codes; the code, not the name, is what
   * reaches the client.
   */
  ERR_01021_GET_PART_VERSION_FAILED(1021, "cannot find id from V6"),
  ERR_01022_GET_PART_VERSION_FAILED(1022, "CLOC state is V6"),
  ERR_01030_GET_QUERY_ITEM_SETTINGS_FAILED(1030, "get query item settings failed"),
  ERR_01031_QUERY_ITEM_REVISION_FAILED(1031, "query item revision failed"),
  ERR_01032_SEND_ITEM_REVISION_FAILED(1032, "send item revision failed"),
  ERR_01033_LOGIN_FAILED(1033, "login failed"),
  ERR_01034_SEND_STRUCTURE_FILTER_FAILED(1034, "send structure filter failed"),
  ERR_01035_GET_SENDTO3DX_OPTIONS_FAILED(1035, "get send-to-3dx options failed"),
  ERR_01040_GET_METADATA_FAILED(1040, "get metadata failed"),
  ERR_01041_GET_METADATA_UNKNOWN_TYPE(1041, "get metadata item type not supported"),
  ERR_01042_GET_METADATA_NOT_FOUND(1042, "get metadata object not found"),
  ERR_01043_GET_METADATA_AMBIGUOUS_SELECTION(1043, "get metadata ambiguous object selection"),
  ERR_01050_GET_STRUCTURE_NAMES_FAILED(1050, "get structure names failed"),
  ERR_01051_GET_STRUCTURE_FOR_NAME_FAILED(1051, "get structure for name failed"),
  ERR_01052_GET_STRUCTURE_FOR_NAME_FILE_NOT_FOUND(1052, "get structure for name file not found"),
  ERR_01060_GET_GATEWAY_STATUS_FOR_EVENT_FAILED(1060, "get gateway status for event failed"),
  ERR_01070_POST_PROCESS_SET_VERSION_FAILED(1070, "post process set version failed"),
  ERR_01080_POST_PROCESS_CHECK_IMPORT_FAILED(1080, "post process check import failed"),
  ERR_01081_POST_PROCESS_CHECK_IMPORT_RESULT_NOTOK_FAILED(1081, "post processing result is NotOk"),
  ERR_01090_GET_ITEM_REVISION_PROPERTIES_FAILED(1090, "get item revision properties failed"),
  ERR_01091_GET_ITEM_REVISION_PROPERTIES_FAILED(1091, "No 3DEXPERIENCE info found in XCI Database!"),
  ERR_01092_GET_ITEM_REVISION_PROPERTIES_FAILED(1092, "Revision not found in 3DEXPERIENCE!"),
  ERR_01100_ENOVIA_LOGIN_FAILED(1100, "Enovia login failed"),
  ERR_01110_SEND_ENOVIA_OBJECT_TO_PDM_FAILED(1110, "send Enovia object to PDM failed"),
  ERR_01120_GET_PROCESS_INFO_FOR_USER_FAILED(1120, "get process info for user failed"),
  ERR_01125_META_UPDATE_INFO_FOR_UID_FAILED(1125, "get meta update info for uid failed"),
  ERR_01126_META_UPDATE_OBJECT_NOT_MAPPED(1126, "No 3DEXPERIENCE info found in XCI Database!"),
  ERR_01127_META_UPDATE_OBJECT_NOT_FOUND_3DX(1127, "Revision not found in 3DEXPERIENCE!"),
  ERR_01128_META_UPDATE_PDM_OBJECT_NOT_REVISION(1128, "PDM object is not a revision!"),
  ERR_01129_META_UPDATE_CONFIGURATION_ERROR(1129, "Property update not configured or disabled. Check XCI settings."),
  ERR_01130_START_JOB(1130, "start job failed"),
  ERR_01135_REVISE_3DX_INFO_FOR_UID_FAILED(1135, "get revise 3dx info for uid failed"),
  ERR_01136_REVISE_3DX_INFO_FOR_UID_FAILED(1136, "No 3DEXPERIENCE info found in XCI Database!"),
  ERR_01137_REVISE_3DX_INFO_FOR_UID_FAILED(1137, "Revision not found in 3DEXPERIENCE!"),
  ERR_01140_GET_ROLE_INFO_FOR_NAME_FAILED(1140, "get role info for name failed!"),
  ERR_01145_OPENIN3DX_FAILED(1145, "get openin3dx info failed!"),
  ERR_01150_PDM_CONFIGURATION_INFO_FAILED(1150, "get pdm configuration info failed"),
  ERR_01151_PDM_CONFIGURATION_INFO_FAILED(1151, "No configuration info found!"),
  ERR_01152_PDM_ATTACHED_CONFIGURATION_INFO_FAILED(1152, "get pdm attached configuration info failed"),
  ERR_01153_PDM_ATTACHED_CONFIGURATION_INFO_FAILED(1153, "No attached configuration info found!"),
  ERR_01160_GET_SETTINGS_INFO_FAILED(1160, "get settings info failed!"),
  ERR_01161_META_UPDATE_INCOMPLETE_MAPPING(1161, "Missing 3DEXPERIENCE type, name or revision in XCI database!"),
  ERR_01162_META_UPDATE_AMBIGUOUS_MAPPING(1162, "More than on 3DEXPERIENCE object mapped for this PDM object!"),

  /*
   * general messages
   */
  MSG_0090000_QUERY_ITEM_REVISION_DIFFERENT(90000,
      "The requested version of <ActualPartnumber> is not mapped to <PDMName>. Found <PDMName> version <FoundRevision>"),

  /*
   * error-free communication progress messages
   */
  MSG_0100000_OK(100000, "ok"),
  MSG_0100001_LOGIN_DATA_OK(100001, "login data ok"),
  MSG_0101010_GET_REUSEABLE_ITEM_ID_OK(101010, "get reuseable item id successful"),
  MSG_0101020_GET_PART_VERSION_OK(101020, "part version transfer successfully initiated"),
  MSG_0101021_GET_PART_VERSION_NO_RESULT(101021, "no matching part version found"),
  MSG_0101030_GET_QUERY_ITEM_SETTINGS_OK(101030, "get query item settings successful"),
  MSG_0101031_QUERY_ITEM_REVISION_OK(101031, "query item revision successful"),
  MSG_0101032_SEND_ITEM_REVISION_OK(101032, "send item revision successful"),
  MSG_0101033_LOGIN_OK(101033, "login successful"),
  MSG_0101034_SEND_STRUCTURE_FILTER_ITEM_UNKNOWN(101034, "structure filter not send, because item unknown in 3DEXPERIENCE"),
  MSG_0101035_GET_SENDTO3DX_OPTIONS_OK(101035, "get send-to-3dx options successful"),
  MSG_0101036_SEND_STRUCTURE_FILTER_OK(101036, "get structure filter successful"),
  MSG_0101040_GET_METADATA_OK(101040, "get metadata successful"),
  MSG_0101050_GET_STRUCTURE_NAMES_OK(101050, "get structure names successful"),
  MSG_0101051_GET_STRUCTURE_FOR_NAME_OK(101051, "get structure for name successful"),
  MSG_0101060_GET_GATEWAY_STATUS_FOR_EVENT_OK(101060, "get gateway status for event successful"),
  MSG_0101070_POST_PROCESS_SET_VERSION_OK(101070, "post process set version successful"),
  MSG_0101080_POST_PROCESS_CHECK_IMPORT_OK(101080, "post process check import successful"),
  MSG_0101090_GET_ITEM_REVISION_PROPERTIES_OK(101090, "get item revision properties successful"),
  MSG_0101100_GET_ENOVIA_QUERY_SETTINGS_OK(101100, "get 3DEXPERIENCE query settings successful"),
  MSG_0101101_ENOVIA_QUERY_SETTINGS_NOT_CONFIGURED(101101, "3DEXPERIENCE query settings not configured"),
  MSG_0101102_ENOVIA_LOGIN_OK(101102, "Enovia login successful"),
  MSG_0101103_ENOVIA_QUERY_NO_RESULT(101103, "no matching objects found in Enovia"),
  MSG_0101104_ENOVIA_QUERY_OK(101104, "query in Enovia successful"),
  MSG_0101105_ENOVIA_QUERY_LIMIT_EXCEEDED(101105, "query in Enovia successful, but limit exceeded"),
  MSG_0101106_ENOVIA_QUERY_AMBIGUOUS_RESULT(101106, "query in Enovia successful, ambiguous result (more than one object found)"),
  MSG_0101110_SEND_ENOVIA_OBJECT_TO_TC_OK(101110, "send Enovia object to PDM successful initiated"),
  MSG_0101120_GET_PROCESS_INFO_FOR_USER_OK(101120, "get process info for user successful"),
  MSG_0101121_GET_PROCESS_INFO_FOR_USER_NO_RESULT(101121, "no matching process information found"),
  MSG_0101125_META_UPDATE_INFO_FOR_UID_OK(101125, "get meta update info for uid successful"),
  MSG_0101126_META_UPDATE_INFO_FOR_UID_NO_RESULT(101126, "no matching meta update information found"),
  MSG_0101130_START_JOB_OK(101130, "start job successful"),
  MSG_0101135_REVISE_3DX_INFO_FOR_UID_OK(101135, "get revise 3dx info for uid successful"),
  MSG_0101140_GET_ROLE_INFO_FOR_NAME_OK(101140, "get role info for name successful"),
  MSG_0101145_OPENIN3DX_OK(101145, "get openin3dx info successful"),
  MSG_0101150_PDM_CONFIGURATION_INFO_OK(101150, "get pdm configuration info successful"),
  MSG_0101151_PDM_ATTACHED_CONFIGURATION_INFO_OK(101151, "get pdm attached configuration info successful"),
  MSG_0101160_GET_SETTINGS_INFO_OK(101160, "get settings info successful"), ;

  private final int httpStatus;
  private final int code;
  /**
   * Final and kept with its placeholders: an enum constant is a single shared instance, so
   * ReplacePattern fills a copy held for the current thread (see filledText) instead.
   */
  private final String text;
  /**
   * The text as filled by ReplacePattern in the current thread; getText hands it out once and
   * drops it, so neither a later request nor a concurrent one sees these values.
   */
  private final ThreadLocal<String> filledText = new ThreadLocal<>();

  /**
   * Non-HTTP messages always map to HTTP status 200; only the four CERR entries set their own
   * status.
   */
  private Message(final int code, final String text) {
    this(200, code, text);
  }

  private Message(final int httpStatus, final int code, final String text) {
    this.httpStatus = httpStatus;
    this.code = code;
    this.text = text;
  }

  /**
   * The method checks whether this instance represents an error. Messages with numbers lower than 90000 are errors.
   *
   * @return true if the instance represents an error, otherwise false.
   */
  public boolean isError() {
    // Example: 1001 is an error, while 90000 and 100000 are not.
    return code < 90000;
  }

  /**
   * The method returns the http status code to be set on response SC
   *
   * @return http status code
   */
  public int getHttpStatus() {
    return httpStatus;
  }

  /**
   * The method returns the code for the message.
   *
   * @return code
   */
  public int getCode() {
    return code;
  }

  /**
   * The method returns the text for the message.
   *
   * @return text
   */
  public String getText() {
    final String filled = filledText.get();
    filledText.remove();
    return filled != null ? filled : text;
  }

  /**
   * The method returns the text for the message if requested.
   *
   * @return text
   */
  @Override
  public String toString() {
    return getText();
  }

  /**
   * Replaces a placeholder in the text of non-error messages (code 90000 and above).
   */
  public void ReplacePattern(final String search, final String replacement) {
    // Error texts are never changed; for others the placeholder is replaced in the current
    // thread's copy, so the shared text keeps it for later requests.
    if (code >= 90000) {
      final String filled = filledText.get();
      filledText.set((filled != null ? filled : this.text).replace(search, replacement));
    }
  }
}
