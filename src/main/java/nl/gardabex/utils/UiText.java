/*
 * Looks up interface strings: each accessor passes a fixed numeric key to Data.getUiText, so the
 * text comes from Data's table and nothing is stored here. A few accessors instead return fixed
 * English literals or an empty string. goToLevelChanger picks the elevator, escalator or stairs
 * phrase from a route node's flags. langId and langName map language names to ids and back through
 * two lazily built tables, and ChosenLanguage uses the id for Data.chosenLanguage as a key into
 * the same text lookup.
 */
package nl.gardabex.utils;

import java.util.HashMap;

import nl.gardabex.model.Data;

public class UiText {
    /**
     * Keys into Data.getUiText; each value must match that text's entry in Data's table, and
     * changing a value changes which string its accessor shows.
     */
    private static final int idStraight = 4;
    private static final int idTurnLeft = 3;
    private static final int idTurnRight = 7;
    private static final int idSharpLeft = 2;
    private static final int idSharpRight = 6;
    private static final int idKeepLeft = 1;
    private static final int idKeepRight = 5;
    private static final int idGoUp2Level = 8;
    private static final int idGoDown2Level = 60;
    private static final int idGo2Elevator = 9;
    private static final int idGo2Stairs = 10;
    private static final int idGo2Escalator = 68;
    private static final int idStep = 13;
    private static final int idYes = 16;
    private static final int idNo = 17;
    private static final int idSelectStart = 19;
    private static final int idDismiss = 28;
    private static final int idBack = 62;
    private static final int idFrequentUsed = 77;
    /**
     * Same key as idFrequentUsed, so popular() and frequentUsed() always return the same text.
     */
    private static final int idPopular = 77;
    private static final int idSelectOther = 78;
    private static final int idSortBy = 63;
    private static final int idSortByDistance = 64;
    private static final int idSortAlphabetically = 65;
    private static final int idChooseStartB4Dest = 51;
    private static final int idChooseOtherStartWithDest = 76;
    private static final int idWeFoundYou = 72;
    private static final int idWeLocateYou = 74;
    private static final int idOn = 123;
    private static final int idOff = 124;
    private static final int idBackToPreviousStep = 114;
    private static final int idDone = 117;
    private static final int idOK = 52;
    private static final int idContinue = 129;
    private static final int idSkip = 130;
    private static final int idSlowInternet = 131;
    private static final int idUpdatingDataProgress = 132;
    private static final int idUpdatingDataTitle =134;
    private static final int idFeet = 136;
    private static final int idNoInternet = 133;
    private static final int idGF = 135;

    private static final int idDestinationReached = 11;
    private static final int idPrevious = 81;
    private static final int idNext = 82;
    private static final int idScanQR = 20;
    private static final int idAvoidStairs = 97;
    private static final int idIamAt = 48;
    private static final int idGoingTo = 21;
    private static final int idNavigation = 22;
    private static final int idBuildingMenu = 141;
    private static final int idFrom = 87;
    private static final int idTo = 88;
    private static final int idLost = 61;
    private static final int idMenu = 112;
    private static final int idScanTut = 98;
    private static final int idOnBoardingTut = 99;
    private static final int idLanguage = 36;
    private static final int idPrivacyPolicy = 162;
    private static final int idProductSearch = 23;
    private static final int idEmployeeSearch = 24;
    private static final int idMultiplePOI = 25;
    private static final int idNotImplemented = 27;
    private static final int idDontKnowWhereUR = 106;
    private static final int idTime =  107;
    private static final int idSTART = 92;
    private static final int idQRError = 122;
    private static final int idMeters = 127;
    private static final int idIsAboutToEnterALevel = 126;
    private static final int idEnableWheelChair = 125;
    private static final int idDidReachDest = 137;
    private static final int idHowHelpful = 138;
    private static final int idFeatureNotAvailable = 139;



    /**
     * Like the other accessors, calls Data.getUiText on every call; no result is kept in this
     * class.
     */
    public static String destinationReached(){
        return Data.getUiText(idDestinationReached);
    }
    public static String previous(){
        return Data.getUiText(idPrevious);
    }
    public static String next(){ return Data.getUiText(idNext);}
    public static String keepLeft() {
        return Data.getUiText(idKeepLeft);
    }
    public static String sharpLeft() {
        return Data.getUiText(idSharpLeft);
    }
    public static String turnLeft() {
        return Data.getUiText(idTurnLeft);
    }
    public static String straight() {
        return Data.getUiText(idStraight);
    }
    public static String keepRight() {
        return Data.getUiText(idKeepRight);
    }
    public static String sharpRight() {
        return Data.getUiText(idSharpRight);
    }
    public static String turnRight() {
        return Data.getUiText(idTurnRight);
    }
    public static String goUp2Level() {
        return Data.getUiText(idGoUp2Level);
    }
    public static String goDown2Level() {
        return Data.getUiText(idGoDown2Level);
    }
    public static String go2Elevator() {
        return Data.getUiText(idGo2Elevator);
    }
    public static String go2Stairs() {
        return Data.getUiText(idGo2Stairs);
    }
    public static String go2Escalator() {
        return Data.getUiText(idGo2Escalator);
    }
    public static String yes() {
        return Data.getUiText(idYes);
    }
    public static String no() {
        return Data.getUiText(idNo);
    }
    public static String selectStart() {
        return Data.getUiText(idSelectStart);
    }
    public static String dismiss() {
        return Data.getUiText(idDismiss);
    }
    public static String back(){ return Data.getUiText(idBack); }
    public static String scanQR(){ return Data.getUiText(idScanQR); }
    public static String frequentUsed(){ return Data.getUiText(idFrequentUsed);}
    public static String step() {
        return Data.getUiText(idStep);
    }
    public static String avoidStairs() {
        return Data.getUiText(idAvoidStairs);
    }
    public static String sortBy(){ return Data.getUiText(idSortBy);}
    public static String sortByAlphabet(){ return Data.getUiText(idSortAlphabetically);}
    public static String sortByDistance(){ return Data.getUiText(idSortByDistance);}
    public static String iAmAt() {
        return Data.getUiText(idIamAt);
    }
    public static String goingTo() {
        return Data.getUiText(idGoingTo);
    }
    public static String dontKnowWhereUR(){ return Data.getUiText(idDontKnowWhereUR);}
    public static String START(){ return Data.getUiText(idSTART);}
    public static String popular(){ return Data.getUiText(idPopular);}
    public static String selectOther(){ return Data.getUiText(idSelectOther);}
    public static String Navigation(){ return Data.getUiText(idNavigation);}
    public static String BuildingMenu(){ return Data.getUiText(idBuildingMenu);}
    public static String chooseStartB4Dest(){ return Data.getUiText(idChooseStartB4Dest);}
    public static String chooseOtherStartWithDest(){ return Data.getUiText(idChooseOtherStartWithDest);}
    public static String From(){ return Data.getUiText(idFrom);}
    public static String To(){ return Data.getUiText(idTo);}
    public static String Lost(){ return Data.getUiText(idLost);}
    public static String ScanTut() { return Data.getUiText(idScanTut); }
    public static String OnboardingTut() { return Data.getUiText(idOnBoardingTut); }
    public static String Language() { return Data.getUiText(idLanguage); }
    public static String PrivacyPolicy() { return Data.getUiText(idPrivacyPolicy); }
    public static String ProductSearch() { return Data.getUiText(idProductSearch); }
    public static String EmployeeSearch() { return Data.getUiText(idEmployeeSearch); }
    public static String MultiplePOI() { return Data.getUiText(idMultiplePOI); }
    public static String NotImplemented() { return Data.getUiText(idNotImplemented); }
    public static String enableWheelChairLong(){ return Data.getUiText(idEnableWheelChair); }
    public static String aboutToEnterALevel(){ return  Data.getUiText(idIsAboutToEnterALevel);}
    /**
     * Fixed English literals, returned as they are in every language rather than looked up.
     */
    public static String poweredBy() { return "Powered by"; }
    public static String gardabexIndoorNav(){ return "Acme Indoor Navigation";}

    public static String Menu(){ return Data.getUiText(idMenu);}

    /**
     * Always the empty string, unlike enableWheelChairLong, which looks up key 125.
     */
    public static String disableWheelChairLong(){
        return "";
    }
    public static String weFoundYou(){
        return Data.getUiText(idWeFoundYou);
    }
    public static String weLocateYou(){
        return Data.getUiText(idWeLocateYou);
    }

    public static String on(){
        return Data.getUiText(idOn);
    }
    public static String off(){
        return Data.getUiText(idOff);
    }


    public static String backToPreviousStep(){
        return  Data.getUiText(idBackToPreviousStep);
    }
    public static String done(){
        return  Data.getUiText(idDone);
    }
    public static String qrError(){
        return  Data.getUiText(idQRError);
    }
    public static String OK(){
        return  Data.getUiText(idOK);
    }
    public static String meters(){
        return  Data.getUiText(idMeters);
    }
    public static String time(){
        return  Data.getUiText(idTime);
    }
    public static String continueText(){
        return  Data.getUiText(idContinue);
    }
    public static String skip(){
        return  Data.getUiText(idSkip);
    }
    public static String slowInternet(){
        return  Data.getUiText(idSlowInternet);
    }
    public static String updatingDataProgress(){
        return  Data.getUiText(idUpdatingDataProgress);
    }
    public static String noInternet(){
        return  Data.getUiText(idNoInternet);
    }
    public static String updatingDataTitle(){
        return  Data.getUiText(idUpdatingDataTitle);
    }
    public static String GF(){
        return  Data.getUiText(idGF);
    }
    public static String feet(){
        return  Data.getUiText(idFeet);
    }
    public static String didReachDest(){
        return  Data.getUiText(idDidReachDest);
    }
    public static String howHelpful(){
        return  Data.getUiText(idHowHelpful);
    }
    public static String featureNotAvailable(){
        return  Data.getUiText(idFeatureNotAvailable);
    }

    /**
     * Checks the flags in the order elevator, escalator, stairs, so a node with several set gets
     * the first match's text.
     */
    public static String goToLevelChanger(Data.Node node){
        if(node.isElevator)return go2Elevator();
        else
        if(node.isEscalator)return go2Escalator();
        else
        if(node.isStairs)return go2Stairs();

        // Reached only when none of the three flags is set; the integer division by zero then
        // throws ArithmeticException, so the caller gets an exception instead of text.
        return "" + 1/0;
    }

    /**
     * Built on first use by langId and langName; each holds the inverse of the other, so a
     * language added to one must be added to both.
     */
    private static HashMap<String, Integer> languageId = null;
    private static HashMap<Integer, String> languageName = null;
    /**
     * Exact, case-sensitive name lookup: "Dutch" gives 38, while "dutch" or an unlisted name gives
     * null, which throws if unboxed to int.
     */
    public static Integer langId(String lang) {
        if (languageId == null) {
            languageId = new HashMap<String, Integer>();
            languageId.put("Dutch", 38);
            languageId.put("English", 37);
            languageId.put("German", 39);
            languageId.put("French", 40);
            languageId.put("Turkish", 41);
            languageId.put("Danish", 42);
            languageId.put("Swedish", 43);
            languageId.put("Norwegian", 44);
            languageId.put("Spanish", 45);
            languageId.put("Italian", 46);
            languageId.put("Chinese", 47);
            languageId.put("Portuguese",146);
            languageId.put("Russian",147);
            languageId.put("Polish",148);
            languageId.put("Catalan",149);
        }
        return languageId.get(lang);
    }
    /**
     * Inverse of langId; e.g. 146 gives "Portuguese", and an unlisted id gives null.
     */
    public static String langName(int langId) {
        if (languageName == null) {
            languageName = new HashMap<Integer, String>();
            languageName.put(38,"Dutch" );
            languageName.put(37,"English" );
            languageName.put(39,"German" );
            languageName.put(40,"French" );
            languageName.put(41,"Turkish" );
            languageName.put(42,"Danish" );
            languageName.put(43,"Swedish" );
            languageName.put(44,"Norwegian" );
            languageName.put(45,"Spanish" );
            languageName.put(46, "Italian");
            languageName.put(47, "Chinese");
            languageName.put(146, "Portuguese");
            languageName.put(147, "Russian");
            languageName.put(148, "Polish");
            languageName.put(149, "Catalan");
        }
        return languageName.get(langId);
    }

    /**
     * The language id doubles as a text key: if Data.chosenLanguage is "English", langId gives 37
     * and the result is Data.getUiText(37); an unlisted or null name returns "" without any
     * lookup.
     */
    public static String ChosenLanguage(){
        Integer langIdx = langId(Data.chosenLanguage);
        if(langIdx == null) return "";
        return Data.getUiText(langIdx);
    }
    

    /**
     * Only null and zero length count as empty; a string of spaces is not empty here.
     */
    public static boolean isTextEmpty(String  text){
        return (text == null || text.isEmpty()) ;
    }

}
