// Stand-in for the Facebook SDK's Sharer (the Facebook SDK is not here).
package com.facebook.share;

public interface Sharer {

    final class Result {

        private final String m_postId;

        public Result(String postId) {
            m_postId = postId;
        }

        public String getPostId() {
            return m_postId;
        }
    }
}
