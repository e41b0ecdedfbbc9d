/*
 * Holds one user's demographic and interest attributes as short string codes from Constants and
 * turns them into three outputs: Gson JSON of the whole object, a &-joined parameter string with
 * c.-prefixed keys, and a comma-separated keyword list. The instance initializer sets the yes/no
 * flags to Constants.NO and a few text fields to empty before any setter runs. Unset flags
 * therefore read N, while gender, age, income, political and education stay null. getKeywords
 * walks the attributes in a fixed order, asks getKeyword for each one's keyword, and uses
 * checkEmpty to put commas only between non-empty entries.
 */
package com.welrirex.audience.model;

import com.google.gson.Gson;

public class UserProfile {
    /**
     * toJson uses this field name verbatim as the JSON key, so renaming the field changes the
     * JSON.
     */
    private String UUID;
    private String gender;
    private String ageRange;
    private String incomeRange;
    private String politicalPref;
    private String maritalStatus;
    private String highAsset;
    /**
     * licenseKey, appId, publisherId, UUID, keywordList, deviceName and osVersion appear in toJson
     * output but in neither getParams nor getKeywords.
     */
    private String licenseKey;
    private String appId;

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    private String publisherId;
    private String keywordList;
    private String ethnicity;

    /**
     * getKeywords neither reads nor writes this field, so storing its result here is a separate
     * step.
     */
    public void setKeywordList(String keywordList) {
        this.keywordList = keywordList;

    }

    public String getKeywordList() {
        return this.keywordList;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }


    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String uUID) {
        this.UUID = uUID;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getCreative() {
        return creative;
    }

    public void setCreative(String creative) {
        this.creative = creative;
    }

    public String getDeviceName() {

        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getEducationLevel() {
        return educationLevel;
    }

    public void setEducationLevel(String educationLevel) {
        this.educationLevel = educationLevel;
    }

    public String getEmployed() {
        return employed;
    }

    public void setEmployed(String employed) {
        this.employed = employed;
    }

    public String getEntertainment() {
        return entertainment;
    }

    public void setEntertainment(String entertainment) {
        this.entertainment = entertainment;
    }

    public String getHispanic() {
        return hispanic;
    }

    public void setHispanic(String hispanic) {
        this.hispanic = hispanic;
    }

    public String getFashionable() {
        return fashionable;
    }

    public void setFashionable(String fashionable) {
        this.fashionable = fashionable;
    }

    public String getFit() {
        return fit;
    }

    public void setFit(String fit) {
        this.fit = fit;
    }

    public String getFoodie() {
        return foodie;
    }

    public void setFoodie(String foodie) {
        this.foodie = foodie;
    }

    public String getGamer() {
        return gamer;
    }

    public void setGamer(String gamer) {
        this.gamer = gamer;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHasKids() {
        return hasKids;
    }

    public void setHasKids(String hasKids) {
        this.hasKids = hasKids;
    }

    public String getHighAsset() {
        return highAsset;
    }

    public void setHighAsset(String highAsset) {
        this.highAsset = highAsset;
    }

    public String getIncomeRange() {
        return incomeRange;
    }

    public void setIncomeRange(String incomeRange) {
        this.incomeRange = incomeRange;
    }

    public String getMajorEvents() {
        return majorEvents;
    }

    public void setMajorEvents(String majorEvents) {
        this.majorEvents = majorEvents;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }


    public String getOpenToNew() {
        return openToNew;
    }

    public void setOpenToNew(String openToNew) {
        this.openToNew = openToNew;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }



    public String getPetOwner() {
        return petOwner;
    }

    public void setPetOwner(String petOwner) {
        this.petOwner = petOwner;
    }

    public String getPoliticalPref() {
        return politicalPref;
    }

    public void setPoliticalPref(String politicalPref) {
        this.politicalPref = politicalPref;
    }

    public String getRiskTaker() {
        return riskTaker;
    }

    public void setRiskTaker(String riskTaker) {
        this.riskTaker = riskTaker;
    }

    public String getSmbOwner() {
        return smbOwner;
    }

    public void setSmbOwner(String smbOwner) {
        this.smbOwner = smbOwner;
    }

    public String getSocial() {
        return social;
    }

    public void setSocial(String social) {
        this.social = social;
    }

    public String getTechie() {
        return techie;
    }

    public void setTechie(String techie) {
        this.techie = techie;
    }

    public String getTraveler() {
        return traveler;
    }

    public void setTraveler(String traveler) {
        this.traveler = traveler;
    }

    /**
     * These fields are declared without initializers, so the instance initializer below supplies
     * their defaults. The fields it skips (deviceName, educationLevel and osVersion) start null.
     */
    private String creative, deviceName, educationLevel, employed, entertainment, hispanic, fashionable, fit, foodie,
            gamer, hasKids, majorEvents, openToNew, osVersion, petOwner;

    private String riskTaker, smbOwner, social, techie, traveler;

    {
        // Runs before the constructor body on every construction. maritalStatus defaults to N,
        // which getKeyword renders as m_marital:single, so a fresh profile already yields that
        // keyword. highAsset, majorEvents and ethnicity start empty rather than null, so getParams
        // prints them as empty values.
        smbOwner = Constants.NO;
        hasKids = Constants.NO;
        maritalStatus = Constants.NO;
        highAsset = "";
        hispanic = Constants.NO;
        fashionable = Constants.NO;
        fit = Constants.NO;
        traveler = Constants.NO;
        techie = Constants.NO;
        gamer = Constants.NO;
        entertainment = Constants.NO;
        petOwner = Constants.NO;
        foodie = Constants.NO;
        creative = Constants.NO;
        openToNew = Constants.NO;
        riskTaker = Constants.NO;
        social = Constants.NO;
        majorEvents = "";
        ethnicity = "";
        employed = Constants.NO;
    }

    /**
     * If Gson builds this class from JSON it uses this no-arg constructor, so fields missing from
     * the JSON keep the initializer defaults.
     */
    public UserProfile() {

    }

    /**
     * Gson by default skips null fields, so unset values such as gender are left out of the JSON
     * rather than written as null. A new Gson instance is built on each call.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this, UserProfile.class);
    }

    /**
     * Emits 25 key=value pairs in a fixed order joined by &, each key prefixed with c. Values are
     * appended as they are, with no URL encoding, and a null field prints as the text null. For
     * example, a fresh profile starts
     * c.gender=null&c.ageRange=null&c.incomeRange=null&c.traveler=N. The key for fashionable is
     * spelled c.fasionable, and anything reading these keys has to use that spelling.
     */
    public String getParams(){
        String params="";
        String amp="&";
        params += "c.gender="+gender;
        // Only ageRange goes through its getter here; the rest read fields directly, so overriding
        // getAgeRange affects this pair alone.
        params += amp + "c.ageRange=" + getAgeRange();
        params += amp + "c.incomeRange=" + incomeRange;
        params += amp + "c.traveler=" + traveler;
        params += amp + "c.techie=" + techie;
        params += amp + "c.social=" + social;
        params += amp + "c.smbOwner=" + smbOwner;
        params += amp + "c.riskTaker=" + riskTaker;
        params += amp + "c.politicalPref=" + politicalPref;
        params += amp + "c.petOwner=" + petOwner;
        params += amp + "c.openToNew=" + openToNew;
        params += amp + "c.maritalStatus=" + maritalStatus;
        params += amp + "c.majorEvents=" + majorEvents;
        params += amp + "c.highAsset=" + highAsset;
        params += amp + "c.hasKids=" + hasKids;
        params += amp + "c.gamer=" + gamer;
        params += amp + "c.foodie=" + foodie;
        params += amp + "c.hispanic=" + hispanic;
        params += amp + "c.fasionable=" + fashionable;
        params += amp + "c.fit=" + fit;
        params += amp + "c.entertainment=" + entertainment;
        params += amp + "c.employed=" + employed;
        params += amp + "c.ethnicity=" + ethnicity;
        params += amp + "c.educationLevel=" + educationLevel;
        params += amp + "c.creative=" + creative;
        return params;
    }

    /**
     * Example: gender M, ageRange 18-35 and every other field at its default gives
     * m_gender:male,m_age_group:18-35,m_marital:single. The order of the calls below fixes the
     * order of the keywords.
     */
    public String getKeywords() {

        StringBuilder keywords = new StringBuilder();
        // Gender is appended without checkEmpty because the builder is still empty. If gender is
        // null or unrecognised this appends an empty string, and the next non-empty keyword
        // becomes the first entry with no leading comma.
        keywords.append(getKeyword(gender, Constants.GENDER));
        // Each checkEmpty call sees the live builder, so it decides on the comma from everything
        // appended so far.
        keywords.append(checkEmpty(keywords, getKeyword(getAgeRange(), Constants.AGE_RANGE)));
        keywords.append(checkEmpty(keywords, getKeyword(incomeRange, Constants.INCOME_RANGE)));
        keywords.append(checkEmpty(keywords, getKeyword(traveler, Constants.TRAVELER)));
        keywords.append(checkEmpty(keywords, getKeyword(techie, Constants.TECHIE)));
        keywords.append(checkEmpty(keywords, getKeyword(social, Constants.SOCIAL_INT)));
        keywords.append(checkEmpty(keywords, getKeyword(smbOwner, Constants.SMB_OWNER)));
        keywords.append(checkEmpty(keywords, getKeyword(riskTaker, Constants.RISK_TAKER)));
        keywords.append(checkEmpty(keywords, getKeyword(politicalPref, Constants.POLITICAL_PREF)));
        keywords.append(checkEmpty(keywords, getKeyword(petOwner, Constants.PET_OWNER)));
        keywords.append(checkEmpty(keywords, getKeyword(openToNew, Constants.OPEN_TO_NEW)));
        keywords.append(checkEmpty(keywords, getKeyword(maritalStatus, Constants.MARITAL_STATUS)));
        // highAsset can produce m_asset:car,house, which reads as two comma-separated entries in
        // the result.
        keywords.append(checkEmpty(keywords, getKeyword(highAsset, Constants.HIGH_ASSET)));
        keywords.append(checkEmpty(keywords, getKeyword(hasKids, Constants.HAS_KIDS)));
        keywords.append(checkEmpty(keywords, getKeyword(gamer, Constants.GAMER)));
        keywords.append(checkEmpty(keywords, getKeyword(foodie, Constants.FOODIE)));
        keywords.append(checkEmpty(keywords, getKeyword(hispanic, Constants.HISPANIC)));
        keywords.append(checkEmpty(keywords, getKeyword(fashionable, Constants.FASHIONABLE)));
        keywords.append(checkEmpty(keywords, getKeyword(fit, Constants.FIT)));
        keywords.append(checkEmpty(keywords, getKeyword(entertainment, Constants.ENTERTAINMENT)));
        keywords.append(checkEmpty(keywords, getKeyword(employed, Constants.EMPLOYED)));
        keywords.append(checkEmpty(keywords, getKeyword(educationLevel, Constants.EDUCATION_LEVEL)));
        keywords.append(checkEmpty(keywords, getKeyword(creative, Constants.CREATIVE)));

        return keywords.toString();
    }

    /**
     * When the builder already has content, returns the keyword prefixed with a comma, or an empty
     * string if the keyword is null or blank. When the builder is null or empty, returns the
     * keyword untouched. For example, builder m_gender:male and keyword m_fit:Y give ,m_fit:Y,
     * while an empty builder and keyword "" give "".
     */
    private String checkEmpty(StringBuilder keywords, String keyword) {
        String check = "";

        if (keywords != null && keywords.length() > 0) {
            if (keyword == null || keyword.trim().equals("")) {
                check = "";
            } else {
                check = "," + keyword;
            }
        } else
            check = keyword;

        return check;
    }

    /**
     * Starts at an empty string and returns it when no branch matches, so the result is never
     * null. type picks the branch: the middle else-if chain covers yes/no flags, age and income,
     * while gender, political, marital, high asset and education each have their own if. Separate
     * ifs work because type values are distinct.
     */
    private String getKeyword(String val, int type) {
        String keyword = "";

        if (type == Constants.GENDER) {

            if (val != null && val.equals(Constants.MALE)) {
                keyword = "m_gender:male";
            } else if (val != null && val.equals(Constants.FEMALE)) {
                keyword = "m_gender:female";
            }
        }

        // Flag branches fire only for exactly "Y", and the emitted value is that Y itself, for
        // example m_traveler:Y.
        if (type == Constants.TRAVELER && val != null && val.equals(Constants.YES)) {
            keyword = "m_traveler:" + Constants.YES;
        }

        else if (type == Constants.TECHIE && val != null && val.equals(Constants.YES)) {
            keyword = "m_techie:" + Constants.YES;
        }

        else if (type == Constants.SOCIAL_INT && val != null && val.equals(Constants.YES)) {
            keyword = "m_social:" + Constants.YES;
        }

        else if (type == Constants.SMB_OWNER && val != null && val.equals(Constants.YES)) {
            keyword = "m_smallbusinessowner:" + Constants.YES;
        }

        else if (type == Constants.RISK_TAKER && val != null && val.equals(Constants.YES)) {
            keyword = "m_risktaker:" + Constants.YES;
        }

        else if (type == Constants.PET_OWNER && val != null && val.equals(Constants.YES)) {
            keyword = "m_petowner:" + Constants.YES;
        }

        else if (type == Constants.OPEN_TO_NEW && val != null && val.equals(Constants.YES)) {
            keyword = "m_opentonew:" + Constants.YES;
        }

        else if (type == Constants.CREATIVE && val != null && val.equals(Constants.YES)) {
            keyword = "m_creative:" + Constants.YES;
        }

        else if (type == Constants.EMPLOYED && val != null && val.equals(Constants.YES)) {
            keyword = "m_professional:" + Constants.YES;
        }

        else if (type == Constants.ENTERTAINMENT && val != null && val.equals(Constants.YES)) {
            keyword = "m_entertainment:" + Constants.YES;
        }

        else if (type == Constants.FASHIONABLE && val != null && val.equals(Constants.YES)) {
            keyword = "m_fashionable:" + Constants.YES;
        }

        else if (type == Constants.FIT && val != null && val.equals(Constants.YES)) {
            keyword = "m_fit:" + Constants.YES;
        }

        else if (type == Constants.FOODIE && val != null && val.equals(Constants.YES)) {
            keyword = "m_foodie:" + Constants.YES;
        }

        else if (type == Constants.GAMER && val != null && val.equals(Constants.YES)) {
            keyword = "m_gamer:" + Constants.YES;
        }

        else if (type == Constants.HAS_KIDS && val != null && val.equals(Constants.YES)) {
            keyword = "m_haskids:" + Constants.YES;
        }

        else if (type == Constants.HISPANIC && val != null && val.equals(Constants.YES)) {
            // Hispanic emits a fixed m_ethnicity:hispanic, built from the lowercased HISPANIC_STR
            // rather than from the Y value.
            keyword = "m_ethnicity:" + Constants.HISPANIC_STR.toLowerCase();
        }

        else if (type == Constants.AGE_RANGE && val != null && !val.trim().equals("")) {
            // Any non-blank value passes through unchanged, so <18 gives m_age_group:<18; an
            // all-spaces value gives nothing.
            keyword = "m_age_group:" + val;
        }

        else if (type == Constants.INCOME_RANGE && val != null && !val.trim().equals("")) {
            keyword = "m_income_range:" + val;
        }

        // Political codes C, L and M map to conservative, liberal and moderate. This M is the same
        // string as Constants.MALE and is told apart only by type.
        if (type == Constants.POLITICAL_PREF) {

            if (val != null && val.equals(Constants.POLITICAL_CONSERVATIVE)) {
                keyword = "m_political:conservative";
            } else if (val != null && val.equals(Constants.POLITICAL_LIBERAL)) {
                keyword = "m_political:liberal";
            } else if (val != null && val.equals(Constants.POLITICAL_MODERATE)) {
                keyword = "m_political:moderate";
            }
        }

        // Reads Y as married and N as single; any other value, including Constants.MARRIED or
        // Constants.SINGLE, yields no keyword.
        if (type == Constants.MARITAL_STATUS) {

            if (val != null && val.equals(Constants.YES)) {
                keyword = "m_marital:married";
            } else if (val != null && val.equals(Constants.NO)) {
                keyword = "m_marital:single";
            }
        }

        // Resets keyword, then tests each letter with contains, so order and extra characters in
        // val do not matter. CH gives m_asset:car,house, HH gives m_asset:house and SD gives
        // nothing.
        if (type == Constants.HIGH_ASSET) {
            keyword = "";
            if (val != null && val.contains(Constants.CAR)) {
                keyword = "m_asset:car";
            }

            if (val != null && val.contains(Constants.HOME)) {
                if (keyword.length() > 0) {
                    keyword += ",house";
                } else {
                    keyword = "m_asset:house";
                }
            }
        }

        // Exact matches only on HS, C and PC; C (EDUCATION_COLLEGE) is emitted as graduate.
        if (type == Constants.EDUCATION_LEVEL) {

            if (val != null && val.equals(Constants.EDUCATION_HIGH_SCHOOL)) {
                keyword = "m_education:highschool";
            } else if (val != null && val.equals(Constants.EDUCATION_COLLEGE)) {
                keyword = "m_education:graduate";
            } else if (val != null && val.equals(Constants.EDUCATION_POST_GRADUATE)) {
                keyword = "m_education:postgraduate";
            }
        }

        return keyword;
    }

}
