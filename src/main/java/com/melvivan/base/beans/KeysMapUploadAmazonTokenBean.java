/*
 * Plain data holder for an upload token: a credentials part with a Cognito pool id and region, and
 * a storage part with a bucket and a directory name. Instances are filled through the setters or
 * by a JSON mapper, and toString turns the whole tree back into JSON through Gson.
 */
package com.melvivan.base.beans;

import com.google.gson.Gson;

public class KeysMapUploadAmazonTokenBean {

    public CredentialsBean getCredentials() {
        return credentials;
    }

    public void setCredentials(CredentialsBean credentials) {
        this.credentials = credentials;
    }

    public OssConfigBean getOssConfig() {
        return ossConfig;
    }

    public void setOssConfig(OssConfigBean ossConfig) {
        this.ossConfig = ossConfig;
    }

    private CredentialsBean credentials;
    private OssConfigBean ossConfig;

    public static class CredentialsBean {

        public String getCognitoPoolId() {
            return cognitoPoolId;
        }

        public void setCognitoPoolId(String cognitoPoolId) {
            this.cognitoPoolId = cognitoPoolId;
        }

        public String getCognitoPoolRegion() {
            return cognitoPoolRegion;
        }

        public void setCognitoPoolRegion(String cognitoPoolRegion) {
            this.cognitoPoolRegion = cognitoPoolRegion;
        }

        private String cognitoPoolId;
        private String cognitoPoolRegion;
    }

    public static class OssConfigBean {


        private String dirName;

        public String getDirName() {
            return dirName;
        }

        public void setDirName(String dirName) {
            this.dirName = dirName;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        private String bucket;
    }

    @Override
    public String toString() {
        // Gson names keys after the fields, e.g.
        // {"credentials":{"cognitoPoolId":...},"ossConfig":{...}}, and by default leaves out null
        // fields.
        return new Gson().toJson(this);
    }
}
