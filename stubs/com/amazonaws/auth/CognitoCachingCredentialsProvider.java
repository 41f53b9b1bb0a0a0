// Stand-in for the AWS SDK's Amazon Cognito credentials provider (aws-android-sdk-core 2.6.30): Cognito
// Identity can't be reached here and its client only speaks HTTPS to AWS hosts, so this class hands
// out the guest credentials of the identity pool without a network call. The S3 replacement of the
// local server (settings' image_server_link) takes them. It stands in place of the jar's class of the
// same name: target/classes precede the jars on every class path of this build (javac, surefire,
// exec:java), and nothing else in the jars refers to this class.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {

    private final AWSSessionCredentials credentials;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        credentials = new BasicSessionCredentials("guest", identityPoolId, region.getName() + ":" + identityPoolId);
    }

    @Override
    public AWSSessionCredentials getCredentials() {
        return credentials;
    }

    @Override
    public void refresh() {
    }
}
