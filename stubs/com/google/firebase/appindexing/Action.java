// Stand-in for Firebase App Indexing's action, which can't be reached here: a user action (its type)
// on an object with a name and a URL.
package com.google.firebase.appindexing;

public final class Action {
    final String type;
    final String objectName;
    final String objectUrl;

    private Action(String type, String objectName, String objectUrl) {
        this.type = type;
        this.objectName = objectName;
        this.objectUrl = objectUrl;
    }

    @Override
    public String toString() {
        return type + " " + objectName + " <" + objectUrl + ">";
    }

    public static final class Builder {
        public static final String VIEW_ACTION = "ViewAction";

        private final String type;
        private String objectName;
        private String objectUrl;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            objectName = name;
            objectUrl = url;
            return this;
        }

        public Action build() {
            if (objectName == null || objectUrl == null) {
                throw new IllegalStateException("setObject must be called before build");
            }
            return new Action(type, objectName, objectUrl);
        }
    }
}
