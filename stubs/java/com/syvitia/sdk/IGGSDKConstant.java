// Stand-in for the IGG SDK's constants (the maker's SDK is not served here).
package com.syvitia.sdk;

public class IGGSDKConstant {

    public enum IGGFamily {
        IGG
    }

    public enum IGGIDC {
        SND
    }

    public enum IGGAppConfigContentFormat {
        DEFAULT
    }

    public enum IGGTranslationType {
        NORMAL,
        FAILED
    }

    /**
     * How an account logs in. The type name is the binding type of the account.
     */
    public enum IGGLoginType {
        NONE(""),
        GUEST("guest"),
        FACEBOOK("facebook"),
        GOOGLE_PLAY("googleplus"),
        Email("email");

        private final String m_typeName;

        IGGLoginType(String typeName) {
            m_typeName = typeName;
        }

        public String getTypeName() {
            return m_typeName;
        }

        /**
         * NONE for an unknown name.
         */
        public static IGGLoginType getInstanceFromTypeName(String typeName) {
            for (IGGLoginType type : values()) {
                if (type != NONE && type.m_typeName.equals(typeName)) {
                    return type;
                }
            }
            return NONE;
        }
    }
}
