package com.ixvitro.bqpublic.common;

public class Constants
{
    public static class Company
    {
        /**
         * The account whose data this client keeps; it names the database file.
         */
        public static final String COMPANY_ACCOUNT = "292";
    }
}
