<?xml version="1.0" encoding="UTF-8"?>
<!-- The teacher's key: the exam with every code line, the answers marked and the key letters. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:import href="exam.xsl"/>

	<xsl:template match="codeLine">
		<xsl:value-of select="."/>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>

	<xsl:template match="choice[@solution='true']">
		<p class="solution"><strong><xsl:number format="A"/>. <xsl:apply-templates/> (answer)</strong></p>
	</xsl:template>

	<xsl:template match="mckey">
		<p class="mckey">Key: <strong><xsl:value-of select="."/></strong></p>
	</xsl:template>
</xsl:stylesheet>
