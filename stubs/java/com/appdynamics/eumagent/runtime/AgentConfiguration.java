// Stand-in for the AppDynamics EUM agent's AgentConfiguration (the agent is not served on Maven Central).
// Only carries the settings the app passes in; there is no monitoring agent here.
package com.appdynamics.eumagent.runtime;

import android.content.Context;

public class AgentConfiguration {
    final String applicationName;
    final String appKey;
    final Context context;
    final boolean loggingEnabled;

    private AgentConfiguration(Builder builder) {
        applicationName = builder.applicationName;
        appKey = builder.appKey;
        context = builder.context;
        loggingEnabled = builder.loggingEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String applicationName;
        private String appKey;
        private Context context;
        private boolean loggingEnabled;

        public Builder withApplicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withLoggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        public AgentConfiguration build() {
            return new AgentConfiguration(this);
        }
    }
}
