package gov.zenleza.trim.property.formula;

/**<p>Token definitions of the formula parser.</p>
 *
 */

public interface ParserConstants {


    /** End of File. */
    int EOF = 0;
    /** RegularExpression Id. */
    int SINGLE_LINE_COMMENT = 14;
    /** RegularExpression Id. */
    int FORMAL_COMMENT = 16;
    /** RegularExpression Id. */
    int MULTI_LINE_COMMENT = 17;
    /** RegularExpression Id. */
    int SQRT = 19;
    /** RegularExpression Id. */
    int EXP = 20;
    /** RegularExpression Id. */
    int LOG = 21;
    /** RegularExpression Id. */
    int LOG10 = 22;
    /** RegularExpression Id. */
    int ABS = 23;
    /** RegularExpression Id. */
    int MOD = 24;
    /** RegularExpression Id. */
    int MAX = 25;
    /** RegularExpression Id. */
    int MIN = 26;
    /** RegularExpression Id. */
    int COMPARTMENT = 27;
    /** RegularExpression Id. */
    int VOLUME_ELEMENT = 28;
    /** RegularExpression Id. */
    int LINK = 29;
    /** RegularExpression Id. */
    int ALGORITHM = 30;
    /** RegularExpression Id. */
    int SOURCE = 31;
    /** RegularExpression Id. */
    int CHEMICAL = 32;
    /** RegularExpression Id. */
    int SCENARIO = 33;
    /** RegularExpression Id. */
    int PROJECT = 34;
    /** RegularExpression Id. */
    int OUTDOOR_ENVIRONMENT = 35;
    /** RegularExpression Id. */
    int COMPOSITE_COMPARTMENT = 36;
    /** RegularExpression Id. */
    int CONTAINING_SCENARIO = 37;
    /** RegularExpression Id. */
    int CONTAINING_PROJECT = 38;
    /** RegularExpression Id. */
    int CONTAINING_VOLUME_ELEMENT = 39;
    /** RegularExpression Id. */
    int THE_PRIMARY_ABIOTIC_COMPARTMENT = 40;
    /** RegularExpression Id. */
    int WITHIN_COMPOSITE_COMPARTMENT = 41;
    /** RegularExpression Id. */
    int TIME = 42;
    /** RegularExpression Id. */
    int YEAR = 43;
    /** RegularExpression Id. */
    int MONTH = 44;
    /** RegularExpression Id. */
    int DAY = 45;
    /** RegularExpression Id. */
    int HOUR = 46;
    /** RegularExpression Id. */
    int MINUTE = 47;
    /** RegularExpression Id. */
    int SECOND = 48;
    /** RegularExpression Id. */
    int JDATE = 49;
    /** RegularExpression Id. */
    int SENDING_CHEMICAL = 50;
    /** RegularExpression Id. */
    int RECEIVING_CHEMICAL = 51;
    /** RegularExpression Id. */
    int SENDING_COMPARTMENT = 52;
    /** RegularExpression Id. */
    int RECEIVING_COMPARTMENT = 53;
    /** RegularExpression Id. */
    int SENDING_VOLUME_ELEMENT = 54;
    /** RegularExpression Id. */
    int RECEIVING_VOLUME_ELEMENT = 55;
    /** RegularExpression Id. */
    int SENDING_PRIMARY_ABIOTIC_COMPARTMENT = 56;
    /** RegularExpression Id. */
    int RECEIVING_PRIMARY_ABIOTIC_COMPARTMENT = 57;
    /** RegularExpression Id. */
    int SENDING_PARCEL = 58;
    /** RegularExpression Id. */
    int RECEIVING_PARCEL = 59;
    /** RegularExpression Id. */
    int SENDING_LINKED_COMPARTMENT = 60;
    /** RegularExpression Id. */
    int RECEIVING_LINKED_COMPARTMENT = 61;
    /** RegularExpression Id. */
    int THE_LINK = 62;
    /** RegularExpression Id. */
    int IDEAL_GAS_CONSTANT = 63;
    /** RegularExpression Id. */
    int WATER_MELTING_POINT = 64;
    /** RegularExpression Id. */
    int FLOATING_POINT_LITERAL = 65;
    /** RegularExpression Id. */
    int EXPONENT = 66;
    /** RegularExpression Id. */
    int CHARACTER_LITERAL = 67;
    /** RegularExpression Id. */
    int STRING_LITERAL = 68;
    /** RegularExpression Id. */
    int PROPERTY_NAME = 69;
    /** RegularExpression Id. */
    int LETTER = 70;
    /** RegularExpression Id. */
    int DIGIT = 71;
    /** RegularExpression Id. */
    int CHEMICAL_QUALIFIER = 72;
    /** RegularExpression Id. */
    int Unrecognized_Property_Name_Token = 73;
    /** RegularExpression Id. */
    int DOT = 74;
    /** RegularExpression Id. */
    int CATEGORY = 75;
    /** RegularExpression Id. */
    int CATEGORY_RBRACKET = 76;
    /** RegularExpression Id. */
    int Unrecognized_Category_Token = 77;
    /** RegularExpression Id. */
    int LPAREN = 78;
    /** RegularExpression Id. */
    int RPAREN = 79;
    /** RegularExpression Id. */
    int LBRACKET = 80;
    /** RegularExpression Id. */
    int RBRACKET = 81;
    /** RegularExpression Id. */
    int COMMA = 82;
    /** RegularExpression Id. */
    int GT = 83;
    /** RegularExpression Id. */
    int LT = 84;
    /** RegularExpression Id. */
    int BANG = 85;
    /** RegularExpression Id. */
    int HOOK = 86;
    /** RegularExpression Id. */
    int COLON = 87;
    /** RegularExpression Id. */
    int EQ = 88;
    /** RegularExpression Id. */
    int LE = 89;
    /** RegularExpression Id. */
    int GE = 90;
    /** RegularExpression Id. */
    int NE = 91;
    /** RegularExpression Id. */
    int SC_OR = 92;
    /** RegularExpression Id. */
    int SC_AND = 93;
    /** RegularExpression Id. */
    int PLUS = 94;
    /** RegularExpression Id. */
    int MINUS = 95;
    /** RegularExpression Id. */
    int STAR = 96;
    /** RegularExpression Id. */
    int DOUBLE_STAR = 97;
    /** RegularExpression Id. */
    int SLASH = 98;
    /** RegularExpression Id. */
    int VOLUME = 99;
    /** RegularExpression Id. */
    int INTERFACIAL_AREA = 100;
    /** RegularExpression Id. */
    int AREA = 101;
    /** RegularExpression Id. */
    int VON_KARMENS_CONSTANT = 102;
    /** RegularExpression Id. */
    int UG_PER_KG = 103;
    /** RegularExpression Id. */
    int UM3_PER_M3 = 104;
    /** RegularExpression Id. */
    int KG_PER_M3_WATER = 105;
    /** RegularExpression Id. */
    int L_PER_M3 = 106;
    /** RegularExpression Id. */
    int G_PER_KG = 107;
    /** RegularExpression Id. */
    int CURRENT_CHEMICAL = 108;
    /** RegularExpression Id. */
    int PI = 109;
    /** RegularExpression Id. */
    int LINKED_COMPARTMENT = 110;
    /** RegularExpression Id. */
    int WITHIN_CONTAINING_VE = 111;
    /** RegularExpression Id. */
    int ADVECTIVE_TRANSPORT = 112;
    /** RegularExpression Id. */
    int DISPERSIVE_TRANSPORT = 113;
    /** RegularExpression Id. */
    int ADVECTIVE_DISPERSIVE_TRANSPORT = 114;
    /** RegularExpression Id. */
    int KG_PER_UG = 115;
    /** RegularExpression Id. */
    int M3_PER_UM3 = 116;
    /** RegularExpression Id. */
    int M3_PER_KG_WATER = 117;
    /** RegularExpression Id. */
    int M3_PER_L = 118;
    /** RegularExpression Id. */
    int KG_PER_G = 119;
    /** RegularExpression Id. */
    int CONTAINING_VOLUME_ELEMENT_SUM_OF = 120;
    /** RegularExpression Id. */
    int SENDING_VOLUME_ELEMENT_SUM_OF = 121;
    /** RegularExpression Id. */
    int RECEIVING_VOLUME_ELEMENT_SUM_OF = 122;
    /** RegularExpression Id. */
    int SENDING_WITHIN_COMPOSITE_COMPARTMENT = 123;
    /** RegularExpression Id. */
    int RECEIVING_WITHIN_COMPOSITE_COMPARTMENT = 124;
    /** RegularExpression Id. */
    int BOUNDARY_CONTRIBUTION = 125;
    /** RegularExpression Id. */
    int CONVERT_G_PER_CM_TO_KG_PER_M = 126;
    /** RegularExpression Id. */
    int MG_PER_KG = 127;
    /** RegularExpression Id. */
    int Unrecognized_Token = 128;
    /** Lexical state.*/
    int DEFAULT = 0;
    /** Lexical state.*/
    int SCAN_PROPERTY_NAME = 1;
    /** Lexical state.*/
    int IN_SINGLE_LINE_COMMENT = 2;
    /** Lexical state.*/
    int IN_FORMAL_COMMENT = 3;
    /** Lexical state.*/
    int IN_MULTI_LINE_COMMENT = 4;
    /** Lexical state.*/
    int SCAN_CATEGORY = 5;
    /** Literal token values. */
    String[] tokenImage = {
        "<EOF>",
        "\" \"",
        "\"\\t\"",
        "\"\\n\"",
        "\"\\r\"",
        "\"\\f\"",
        "\" \"",
        "\"\\t\"",
        "\"\\n\"",
        "\"\\r\"",
        "\"\\f\"",
        "\"//\"",
        "<token of kind 12>",
        "\"/*\"",
        "<SINGLE_LINE_COMMENT>",
        "<token of kind 15>",
        "\"*/\"",
        "\"*/\"",
        "<token of kind 18>",
        "\"sqrt\"",
        "\"exp\"",
        "\"ln\"",
        "\"log10\"",
        "\"abs\"",
        "\"mod\"",
        "\"max\"",
        "\"min\"",
        "\"compartment\"",
        "\"volumeElement\"",
        "\"link\"",
        "\"algorithm\"",
        "\"source\"",
        "\"chemical\"",
        "\"scenario\"",
        "\"project\"",
        "\"outdoorEnvironment\"",
        "\"compositeCompartment\"",
        "\"containingScenario\"",
        "\"containingProject\"",
        "\"containingVolumeElement\"",
        "\"thePrimaryAbioticCompartment\"",
        "\"withinCompositeCompartment\"",
        "\"time.\"",
        "\"year\"",
        "\"month\"",
        "\"day\"",
        "\"hour\"",
        "\"minute\"",
        "\"second\"",
        "\"julianDate\"",
        "\"sendingChemical\"",
        "\"receivingChemical\"",
        "\"sendingCompartment\"",
        "\"receivingCompartment\"",
        "\"sendingVolumeElement\"",
        "\"receivingVolumeElement\"",
        "\"sendingPrimaryAbioticCompartment\"",
        "\"receivingPrimaryAbioticCompartment\"",
        "\"sendingParcel\"",
        "\"receivingParcel\"",
        "\"sendingLinkedCompartment\"",
        "\"receivingLinkedCompartment\"",
        "\"theLink\"",
        "\"idealGasConstant\"",
        "\"waterMeltingPoint\"",
        "<FLOATING_POINT_LITERAL>",
        "<EXPONENT>",
        "<CHARACTER_LITERAL>",
        "<STRING_LITERAL>",
        "<PROPERTY_NAME>",
        "<LETTER>",
        "<DIGIT>",
        "\"chemical.\"",
        "<Unrecognized_Property_Name_Token>",
        "\".\"",
        "<CATEGORY>",
        "\"]\"",
        "<Unrecognized_Category_Token>",
        "\"(\"",
        "\")\"",
        "\"[\"",
        "\"]\"",
        "\",\"",
        "\">\"",
        "\"<\"",
        "\"!\"",
        "\"?\"",
        "\":\"",
        "\"==\"",
        "\"<=\"",
        "\">=\"",
        "\"!=\"",
        "\"||\"",
        "\"&&\"",
        "\"+\"",
        "\"-\"",
        "\"*\"",
        "\"**\"",
        "\"/\"",
        "\"volume\"",
        "\"interfacialArea\"",
        "\"area\"",
        "\"vonKarmensConstant\"",
        "\"ug_per_kg\"",
        "\"um3_per_m3\"",
        "\"kg_per_m3_Water\"",
        "\"L_per_m3\"",
        "\"g_per_kg\"",
        "\"currentChemical\"",
        "\"pi\"",
        "\"linkedCompartment\"",
        "\"withinContainingVolumeElement\"",
        "\"advectiveTransport\"",
        "\"dispersiveTransport\"",
        "\"advectiveAndDispersiveTransport\"",
        "\"kg_per_ug\"",
        "\"m3_per_um3\"",
        "\"m3_per_kg_Water\"",
        "\"m3_per_L\"",
        "\"kg_per_g\"",
        "\"containingVolumeElementSumOf\"",
        "\"sendingVolumeElementSumOf\"",
        "\"receivingVolumeElementSumOf\"",
        "\"sendingWithinCompositeCompartment\"",
        "\"receivingWithinCompositeCompartment\"",
        "\"boundaryContribution\"",
        "\"Convert_g_per_cm_to_kg_per_m\"",
        "\"mg_per_kg\"",
        "<Unrecognized_Token>",
        "\"constants.\"",
    };

}
