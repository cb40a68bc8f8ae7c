(: The edition document for the viewer: the edition with the documents of its works, as
   dordavan_edition.xsd describes it. :)
declare namespace ed="http://www.dordavan.de/ns/edition";

let $lang := request:get-parameter("lang", "")
return
<ed:edition xml:id="{request:get-parameter('editionId', '')}">
	<ed:name>{request:get-parameter("editionName", "")}</ed:name>
	<ed:publisher>{request:get-parameter("publisherName", "")}</ed:publisher>
	{if ($lang != "") then <ed:language>{$lang}</ed:language> else ()}
	{
		for $work in tokenize(request:get-parameter("works", ""), "__xx__")[. != ""]
		return <ed:work ref="{$work}">{doc(concat("/db/contents/works/", $work, ".xml"))/*}</ed:work>
	}
</ed:edition>
