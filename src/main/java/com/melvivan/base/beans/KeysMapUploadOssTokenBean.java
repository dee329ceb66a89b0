package com.melvivan.base.beans;

/**
 * Upload token for the key-map files on Aliyun OSS: STS credentials and the bucket to use. Gson
 * maps JSON keys to these field names.
 */
public class KeysMapUploadOssTokenBean {
    private CredentialsBean credentials;
    private OssConfigBean ossConfig;

    public CredentialsBean getCredentials() {
        return credentials;
    }

    public OssConfigBean getOssConfig() {
        return ossConfig;
    }

    public static class CredentialsBean {
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
        /** ISO-8601 time, e.g. "2019-05-01T12:00:00Z". */
        private String expiration;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getExpiration() {
            return expiration;
        }
    }

    public static class OssConfigBean {
        private String domain;
        private String bucket;
        private String dirName;

        /** The OSS endpoint. */
        public String getDomain() {
            return domain;
        }

        public String getBucket() {
            return bucket;
        }

        public String getDirName() {
            return dirName;
        }
    }
}
