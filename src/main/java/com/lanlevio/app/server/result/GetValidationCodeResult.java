/*
 * Returns one phoneauth string, reached as res.hashmap.phoneauth. It sets an explicit
 * serialVersionUID, so the serialized id does not depend on the computed class shape.
 */
package com.lanlevio.app.server.result;

import java.io.Serializable;

public class GetValidationCodeResult extends ResponseResult implements Serializable {
    private static final long serialVersionUID = -6787650464251166958L;
    private Res res;

    public Res getRes() {
        return res;
    }

    public void setRes(Res res) {
        this.res = res;
    }

    public static class Res implements Serializable {
        private Data hashmap;

        public Data getHashmap() {
            return hashmap;
        }

        public void setHashmap(Data hashmap) {
            this.hashmap = hashmap;
        }

        public static class Data implements Serializable {
            /**
             * This value stays null until setPhoneauth runs, so callers must null-check both
             * hashmap and this value.
             */
            private String phoneauth;

            public String getPhoneauth() {
                return phoneauth;
            }

            public void setPhoneauth(String phoneauth) {
                this.phoneauth = phoneauth;
            }
        }
    }
}
